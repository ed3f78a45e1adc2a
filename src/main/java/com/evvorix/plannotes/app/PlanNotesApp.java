/*
 * Builds and caches the app's storage paths. getRootPath picks external storage when it is
 * mounted, otherwise the data directory, appends /PlanNotes/ and caches the result. The other path
 * helpers build on it, and several create their folders on demand. Each picnote lives in a folder
 * named after its int timestamp, with images/ and audio/ subfolders; deleteNote removes that
 * folder along with the note's database rows.
 */
package com.evvorix.plannotes.app;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Global utilities
 *
 */
public class PlanNotesApp extends Application {

    /**
     * Empty means not yet computed. getRootPath fills it on first use, and it is then reused for
     * the life of the process, even if the storage state changes.
     */
    private static String rootPath = "";

    /**
     * Creates the root, temp/ with a .nomedia marker, and log/. Each step skips what already
     * exists, so repeated calls change nothing.
     */
    public static void createFolders() {
        String root = getRootPath();
        ensureDirectory(root);
        ensureDirectory(root + "temp/");
        // A .nomedia file tells the Android media scanner to skip this folder, which keeps temp
        // images out of gallery apps.
        createNoMediaFile(root + "temp/.nomedia");
        ensureDirectory(root + "log/");
    }

    //==========================================================================
    // Create and return temp path used for copying, zipping, etc
    //==========================================================================
    public static String getTempPath() {
        String sPath = getRootPath() + "temp/";
        ensureDirectory(sPath);
        return sPath;
    }

    //==========================================================================
    // Create & return path used for storing temp files for sharing
    //==========================================================================
    public static String getSharePath() {
        String path = getRootPath() + "share/";
        ensureDirectory(path);
        return path;
    }

    //==========================================================================
    // Create Folders for a picnote
    //==========================================================================
    public static void createNoteFolders(int timestamp) {
        String sPath = getRootPath();
        // getRootPath already ends in '/', so this path contains a doubled slash, which
        // java.io.File collapses when it normalises the path.
        String noteFolder = sPath + "/" + timestamp;        //Base note folder
        ensureDirectory(noteFolder);                    //Create directory if necessary
        String imagePath = noteFolder + "/images/";
        ensureDirectory(imagePath);
        // Both images/ and audio/ get a .nomedia marker, so note media stays out of the device's
        // media library.
        createNoMediaFile(imagePath + ".nomedia");
        String audioPath = noteFolder + "/audio/";
        ensureDirectory(audioPath);
        createNoMediaFile(audioPath + ".nomedia");
    }

    //=================================================================================================
    // Check for directory and create if needed
    //=================================================================================================
    private static void ensureDirectory(String directoryPath) {
        File newFile = new File(directoryPath);
        if (!newFile.exists()) {
            // mkdirs also creates any missing parent folders.
            newFile.mkdirs();
        }
    }

    //=========================================================================
    // Returns the PlanNotes root path, building it on first use
    //=========================================================================
    public static String getRootPath() {
        // The first call computes and stores the path; later calls return the stored value
        // unchanged.
        if (rootPath.equals("")) {
            String sPath = getStorageRoot();
            sPath += "/PlanNotes/";
            rootPath = sPath;
        }
        return rootPath;
    }

    //=================================================================================================
    // get external storage root path
    //=================================================================================================
    public static String getStorageRoot() {
        // Only the MEDIA_MOUNTED state selects external storage; read-only or unmounted storage
        // falls back to the data directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //Try external storage first
            return Environment.getExternalStorageDirectory().toString();
        } else {
            //Fallback to internal storage
            return Environment.getDataDirectory().toString();
        }
    }

    //=========================================================================
    // Returns file path for audio records as String
    //=========================================================================
    public static String getAudioPath(int timestamp) {
        // Only builds the string; the folder exists only once createNoteFolders has run for the
        // same timestamp.
        return getRootPath() + (timestamp) + "/audio/";
    }

    /**
     * Creates an empty file at the path if none exists. An IOException, for example from a missing
     * parent folder, is only printed.
     */
    private static void createNoMediaFile(String sPath) {
        File newFile = new File(sPath);
        if (!newFile.exists()) {
            try {
                newFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //=================================================================================================
    // return path & filename -> PlanNotes root + timestamp + images/ + timestamp + .png
    //=================================================================================================
    public static String getImagePath(int timestamp) {
        // Builds only the string and creates nothing; for example, timestamp 1234 gives <storage
        // root>/PlanNotes/1234/images/1234.png.
        String sPath = getStorageRoot();
        sPath += "/PlanNotes/";
        sPath += timestamp + "/";
        sPath += "images/";
        sPath += timestamp + ".png";
        return sPath;
    }

    //=========================================================================
    // Return current time in milliseconds, truncated to int
    //=========================================================================
    public static int currentTimeStamp() {
        // Casting the millisecond clock to int keeps only its low 32 bits, so the value wraps and
        // can be negative; for example, 1700000000000 ms becomes -807049216.
        return (int) System.currentTimeMillis();
    }

    //=========================================================================
    // Delete picnote locally and remove from database
    //=========================================================================
    public static void deleteNote(NoteDatabase db, String picnoteId) {
        // Note rows, the picnote row and measurement rows are removed, in that order, before the
        // files.
        db.deleteNotes(picnoteId);
        db.deletePicnote(picnoteId);
        db.deleteMeasurements(picnoteId);

        //Delete planote folder
        String path = getRootPath() + AppUtils.getBaseName(picnoteId) + "/";
        try {
            AppUtils.deleteRecursively(new File(path));
        } catch (IOException e) {
            // A failure to delete the folder is only logged, and by then the database rows are
            // already gone.
            Log.i("", "ERROR deleting folder:" + path);
        }
    }
}
