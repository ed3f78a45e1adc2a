/*
 * Restores app data from a backup archive kept in Dropbox. recover() downloads the archive into
 * the temp folder, imports its data.json through the inherited importJson, then extracts the whole
 * archive into the app root. downloadFile() streams the remote file to disk and turns each failure
 * into the shared failed flag and lastError text, which hasFailed() and getErrorMessage() expose
 * after recover() returns. Some download failures also call unlinkDropbox() to clear the stored
 * tokens, and the temporary files are deleted whether or not the restore worked.
 */
package com.evvorix.plannotes.backup;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dropbox.client2.a.j;
import com.dropbox.client2.c.m;
import com.evvorix.plannotes.R;
import com.evvorix.plannotes.app.LogUtil;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.app.ZipArchive;
import com.evvorix.plannotes.dropbox.DropboxHelper;

import org.apache.http.HttpStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class DropboxRestorer extends JsonImporter implements BackupCallback {
    private com.dropbox.client2.DropboxAPI<?> dropboxApi;
    private final String logTag = "RecoverDropbox";
    /**
     * Storage root that is stripped from the local temp path to build the remote file path.
     */
    private final String rootPath;

    /**
     * Constructor
     *
     * @param ctx the context passed to the importer
     */
    public DropboxRestorer(Context ctx) {
        super(ctx);
        rootPath = PlanNotesApp.getStorageRoot();
        com.dropbox.client2.android.AndroidAuthSession session = new DropboxHelper(context).getSession();
        dropboxApi = new com.dropbox.client2.DropboxAPI<>(session);
    }

    /**
     * The method that does all the work.
     *
     * @return always true; failures are reported through hasFailed() and getErrorMessage()
     */
    @Override
    public final boolean recover() {
        // The log is cleared first, so it holds only the entries from this recovery run.
        LogUtil.clearLog();
        LogUtil.writeLog("Start recover from dropbox");
        String deviceFileName = "backup.tpn";
        String deviceFilePath = PlanNotesApp.getTempPath() + deviceFileName;
        // Every occurrence of the root is removed; for example, a root of /r and a temp path of
        // /r/tmp/ give the remote path /tmp/backup.tpn.
        String dropboxFileName = deviceFilePath.replace(rootPath, "");
        LogUtil.writeLog("dropboxfile:" + dropboxFileName + "   deviceFilepath:" + deviceFilePath);
        // When the download returns false, the import and unzip are skipped but the cleanup below
        // still runs.
        if (downloadFile(dropboxFileName, deviceFilePath)) {
            LogUtil.writeLog("JSON file download successfully from Dropbox");
            ZipArchive zipArchive = new ZipArchive(deviceFilePath);
            PlanNotesApp.getRootPath();
            // data.json is extracted on its own first so importJson can read it before the full
            // archive is unpacked.
            zipArchive.unzipEntry("data.json", PlanNotesApp.getTempPath());
            importJson(PlanNotesApp.getTempPath() + "data.json");
            // The full extraction also writes data.json into the root folder, which is why that
            // copy is deleted further down.
            if (!zipArchive.unzip(PlanNotesApp.getRootPath(), null, null)) {
                this.lastError = RECOVER_ERROR;
                this.failed = true;
            }
        }
        // Cleanup runs on both success and failure, so no downloaded or extracted data.json stays
        // on disk.
        File backupFile = new File(deviceFilePath);
        if(backupFile.isFile()){
            backupFile.delete();
        }
        File tempDataFile = new File(PlanNotesApp.getTempPath() + "data.json");
        if(tempDataFile.isFile()){
            tempDataFile.delete();
        }
        File rootDataFile = new File(PlanNotesApp.getRootPath() + "data.json");
        if(rootDataFile.isFile()){
            rootDataFile.delete();
        }
        // The result is true on every path, so callers must check hasFailed() instead of this
        // value.
        return true;
    }

    /**
     * Writes the remote file to deviceFilePath and returns true only if the API call finishes
     * without throwing; each catch sets failed and lastError except the FileNotFoundException
     * branch, which only logs.
     */
    private boolean downloadFile(String dropboxFileName, String deviceFilePath) {
        LogUtil.writeLog("download file:" + dropboxFileName);
        FileOutputStream fos = null;
        try {
            // Creating the stream creates or truncates the local file, and throws
            // FileNotFoundException if that path cannot be opened for writing.
            fos = new FileOutputStream(deviceFilePath);
            this.dropboxApi.a(dropboxFileName, fos);
            return true;
        } catch (j e) {
            // Uses a localized string resource, unlike the other branches, which use fixed English
            // text.
            this.lastError = this.context.getString(R.string.err_authenticated);
            this.failed = true;
            Log.i(this.logTag, "downloadFile1: " + this.lastError);
            LogUtil.writeLog(this.logTag + " " + " downloadFile1: " + this.lastError);
            unlinkDropbox();
            return false;
        } catch (com.dropbox.client2.a.f e) {
            this.lastError = "Download canceled";
            this.failed = true;
            return false;
        } catch (com.dropbox.client2.a.h e) {
            if (e.b == HttpStatus.SC_NOT_MODIFIED) {
            } else if (e.b == HttpStatus.SC_UNAUTHORIZED) {
                // An HTTP 401 status clears the stored session tokens as well as recording the
                // error below.
                unlinkDropbox();
            } else if (!(e.b == HttpStatus.SC_FORBIDDEN || e.b == HttpStatus.SC_NOT_FOUND || e.b == HttpStatus.SC_NOT_ACCEPTABLE || e.b == HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE)) {
                int i = e.b;
            }
            // The message comes from e.a.b and falls back to e.a.a when that is null; only the
            // fallback case is logged.
            this.lastError = e.a.b;
            this.failed = true;
            if (this.lastError == null) {
                this.lastError = e.a.a;
                Log.i(this.logTag, "downloadFile2: " + this.lastError + "for download file:" + dropboxFileName);
                LogUtil.writeLog(this.logTag + " downloadFile2: " + this.lastError + "for download file:" + dropboxFileName);
            }
            return false;
        } catch (com.dropbox.client2.a.c e) {
            this.lastError = "Network error.  Try again.";
            this.failed = true;
            Log.i(this.logTag, "downloadFile3: " + this.lastError);
            LogUtil.writeLog(this.logTag + " downloadFile3: " + this.lastError);
            return false;
        } catch (com.dropbox.client2.a.e e) {
            this.lastError = "Dropbox error.  Try again.";
            this.failed = true;
            Log.i(this.logTag, "downloadFile4: " + this.lastError);
            LogUtil.writeLog(this.logTag + " downloadFile4: " + this.lastError);
            return false;
        } catch (com.dropbox.client2.a.a_2 e) {
            this.lastError = "Unknown error.  Try again.";
            this.failed = true;
            Log.i(this.logTag, "downloadFile5: " + this.lastError);
            LogUtil.writeLog(this.logTag + " downloadFile5: " + this.lastError);
            return false;
        } catch (FileNotFoundException e) {
            Log.i(this.logTag, "downloadFile6: File not found " + dropboxFileName);
            LogUtil.writeLog(this.logTag + " downloadFile6: File not found " + dropboxFileName + " " + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This method returns a boolean value to indicate failed status.
     *
     * @return Whether failed.
     */
    @Override
    public final boolean hasFailed() {
        return this.failed;
    }

    /**
     * This method returns error message in case of importing fail.
     *
     * @return Error message.
     */
    @Override
    public final String getErrorMessage() {
        return this.lastError;
    }

    /**
     * This method adds extra info that could be read by activity.
     * @param result intent with extra info
     * @return intent with extra info
     */
    @Override
    public final Intent addResultExtras(Intent result) {
        // Returns the intent unchanged, since no extras are added for Dropbox.
        return result;
    }

    /**
     * Calls c() on the session cast to m, then removes the tokens saved by DropboxHelper so they
     * are not loaded again on the next run.
     */
    private void unlinkDropbox() {
        m uSession = (m) this.dropboxApi.getSession();
        uSession.c();
        DropboxHelper dbHelper = new DropboxHelper(this.context);
        dbHelper.clearTokens();
    }

}
