/*
 * Writes and reads zip archives at one path given to the constructor. zip streams each listed file
 * into an entry with a chosen name. unzip extracts every entry under a target folder, optionally
 * rewriting part of each path, and unzipEntry extracts one named entry. Both extract methods check
 * each resolved path with isWithinTarget, skip entries that would land outside the target, and
 * create parent folders before writing.
 */
package com.evvorix.plannotes.app;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

//======================================================================================================================
//  Zip and Unzip files
//======================================================================================================================
public final class ZipArchive {

    /**
     * Path of the archive file, used for both writing and reading.
     */
    private String zipPath;
    private String TAG = "ArchiveUtil";

    public ZipArchive(String zip) {
        zipPath = zip;
    }

    //===============================================================================
    // Zip the given files into the archive.
    // @return false if the archive could not be written
    //===============================================================================
    public final boolean zip(ArrayList<StringPair> fileList) {
        // Each StringPair's first value is the source file path and its second is the entry name
        // inside the archive; entries are written in list order.
        try {
            int BUFFER = 2048;
            BufferedInputStream origin = null;
            // Any existing archive at zipPath is overwritten.
            FileOutputStream dest = new FileOutputStream(zipPath);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < fileList.size(); i++) {
                StringPair sp = fileList.get(i);
                FileInputStream fi = new FileInputStream(sp.getFirst());
                origin = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(sp.getSecond());
                // putNextEntry closes the previous entry before starting this one, so file
                // contents do not run together.
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing the zip stream writes the archive's central directory; the file is not a
            // complete zip until this runs.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing source file, returns false and leaves the partly
            // written archive on disk.
            return false;
        }
        return true;
    }

    //=================================================================================================
    // Unzip the archive.
    // @param targetLocation path to unzip into
    // @param oldString if write folder is different to read folder find/replace for directories
    // @param newString new path name
    // @return false if the archive could not be read or a file not written
    //=================================================================================================
    public final boolean unzip(String targetLocation, String oldString, String newString) {
        FileInputStream fis;
        ZipInputStream zipIs;
        try {
            fis = new FileInputStream(zipPath);
            zipIs = new ZipInputStream(fis);
            ZipEntry zEntry;
            while ((zEntry = zipIs.getNextEntry()) != null) {
                // The entry name is appended as-is, so targetLocation needs a trailing separator;
                // for example, '/x/out/' plus 'a/b.png' gives '/x/out/a/b.png'.
                String path = targetLocation + zEntry.getName();
                if (oldString != null) {
                    // Replaces every occurrence anywhere in the full path, including inside
                    // targetLocation; for example, oldString '1234' and newString '5678' turn
                    // '/x/out/1234/images/1234.png' into '/x/out/5678/images/5678.png'.
                    path = path.replace(oldString, newString);
                }
                // The check runs after the rewrite, so it is the final path that must stay inside
                // the target. A rejected entry is skipped and extraction continues with the next
                // one.
                if (!isWithinTarget(targetLocation, path)) {
                    Log.e(TAG, "unzip: skipping entry outside target location: " + zEntry.getName());
                    continue;
                }
                // Directory entries only create folders. File entries also get their parent
                // folders created, since an archive need not list directory entries.
                if (zEntry.isDirectory()) { //if its a directory
                    ensureDir(path);
                } else {
                    //Create parent directories if required
                    createParentDirectory(path);

                    //Write file to file system
                    FileOutputStream fout = new FileOutputStream(path);
                    byte[] buffer = new byte[1024];
                    int count;

                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies just this one entry.
                    while ((count = zipIs.read(buffer)) > 0) {
                        fout.write(buffer, 0, count);
                    }
                    // getNextEntry would also close any open entry, so directory entries need no
                    // closeEntry call.
                    zipIs.closeEntry();
                    fout.close();
                }
            }
            zipIs.close();

        } catch (Exception e) {
            // Any read or write failure ends the whole extraction and returns false; files already
            // written stay in place.
            Log.e(TAG, "unzip", e);
            return false;
        }
        return true;
    }

    private static void ensureDir(String pathName) {
        File dir = new File(pathName);
        // isDirectory is false for a missing path too, in which case mkdirs creates the folder and
        // its parents.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    private static void createParentDirectory(String sPath) {
        File f = new File(sPath);
        // getParent gives the folder part of the path; for example, '/x/out/a' for
        // '/x/out/a/b.png'.
        String parentDirectory = f.getParent();
        ensureDir(parentDirectory);
    }

    private static boolean isWithinTarget(String targetLocation, String path) throws IOException {
        // Appending 'x' and taking the parent yields the folder that entry names are appended
        // into: '/x/out/' gives '/x/out', while '/x/out' without a slash gives '/x'.
        File baseDir = new File(targetLocation + "x").getAbsoluteFile().getParentFile();
        String base = baseDir.getCanonicalPath();
        // Canonical paths resolve '..' and symbolic links; for example, '../a.png' under '/x/out/'
        // resolves to '/x/a.png', which fails the check.
        String target = new File(path).getCanonicalPath();
        // Comparing against base plus a separator stops a sibling such as '/x/out2' from passing
        // as inside '/x/out'.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // The base itself counts as inside, which covers a directory entry naming the target root.
        return target.equals(base) || target.startsWith(prefix);
    }

    //================================================================================================
    // unzip a single entry into targetLocation
    //================================================================================================
    public final void unzipEntry(String entryName, String targetLocation) {
        // Extracts only the first entry whose name equals entryName exactly. Failures are logged
        // but not reported to the caller, and if the name is absent nothing is written.
        FileInputStream fis;
        ZipInputStream zipIs;
        ZipEntry zEntry;
        boolean found = false;
        try {
            fis = new FileInputStream(zipPath);
            zipIs = new ZipInputStream(fis);
            // getNextEntry runs before found is tested, so after a match one more entry is read
            // before the loop stops.
            while (((zEntry = zipIs.getNextEntry()) != null) && !found) {
                if (zEntry.getName().equals(entryName)) {
                    String path = targetLocation + zEntry.getName();
                    if (!isWithinTarget(targetLocation, path)) {
                        Log.e(TAG, "unzipEntry: entry outside target location: " + entryName);
                        // An entry that resolves outside the target ends the search, and nothing
                        // is written.
                        break;
                    }
                    createParentDirectory(path);

                    FileOutputStream fout = new FileOutputStream(path);
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = zipIs.read(buffer)) > 0) {
                        fout.write(buffer, 0, count);
                    }
                    fout.close();
                    found = true;
                }
                // Called for every entry, matched or not, before reading the next one.
                zipIs.closeEntry();
            }
            zipIs.close();

        } catch (Exception e) {
            Log.e(TAG, "unzip", e);
        }
    }
}
