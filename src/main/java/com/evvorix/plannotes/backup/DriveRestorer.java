package com.evvorix.plannotes.backup;

import android.content.Context;
import android.content.Intent;

import com.evvorix.plannotes.app.LogUtil;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.app.ZipArchive;
import com.evvorix.plannotes.drive.DriveHelper;

import java.io.File;
import java.io.IOException;

/**
 * Restores a backup archive from the PlanNotes folder on Google Drive. data.json is imported
 * first, then the whole archive is unpacked into the root path.
 */
public final class DriveRestorer extends JsonImporter implements BackupCallback {
    private DriveHelper driveHelper;
    private com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException authException;
    private final String backupFileName = "backup.tpn";

    public DriveRestorer(Context context) {
        super(context);
        driveHelper = DriveHelper.create(this.context);
    }

    /**
     * The method that does all the work.
     *
     * @return false if Google Drive needs user authorization, otherwise true
     */
    @Override
    public final boolean recover() {
        // Fails early when Google Drive access needs user authorization
        try {
            // Only a thrown exception matters here; any return value is ignored.
            driveHelper.isAuthenticated();
        } catch (com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException e) {
            // Kept so addResultExtras can pass it to the activity, which can then ask the user to
            // grant access.
            this.authException = e;
            this.failed = true;
            this.lastError = "UserRecoverableAuthIOException";
            // This is the only path that returns false; every other outcome returns true and is
            // reported through hasFailed.
            return false;
        }

        if (downloadBackupFromDrive()) {
            ZipArchive zipArchive = new ZipArchive(PlanNotesApp.getTempPath() + backupFileName);
            PlanNotesApp.getRootPath();
            // data.json goes to the temp path and is imported before the full archive is unzipped
            // into the root path.
            zipArchive.unzipEntry("data.json", PlanNotesApp.getTempPath());
            importJson(PlanNotesApp.getTempPath() + "data.json");
            if (!zipArchive.unzip(PlanNotesApp.getRootPath(), null, null)) {
                this.lastError = RECOVER_ERROR;
                this.failed = true;
            }
        }
        // Cleanup runs whether or not the download, import or unzip succeeded.
        File backupFile = new File(PlanNotesApp.getTempPath() + backupFileName);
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
        return true;
    }


    /**
     * This method downloads the back-up file from the Google Drive
     * @return success or not
     */
    private boolean downloadBackupFromDrive() {
         // Check if the backup file exist in the Google Drive or not
        try {
            String planNotesFolderId = driveHelper.findFolderId("PlanNotes");
            com.google.api.services.drive.model.File backupFileDrive =
                    driveHelper.findFile(backupFileName, planNotesFolderId,
                    "application/com.evvorix.plannotes.backup");

            // A missing backup is recorded as "File not found", not thrown.
            if (backupFileDrive != null) {
                String deviceFilePath = PlanNotesApp.getTempPath() + backupFileName;
                driveHelper.downloadFile(deviceFilePath, backupFileDrive);
                LogUtil.writeLog("Backup file download successfully from Google Drive");
                return true;
            }
            this.failed = true;
            this.lastError = "File not found";
        } catch (com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException e) {
            // recover still returns true here, but failed is set, so addResultExtras passes this
            // exception on.
            this.authException = e;
            this.failed = true;
            this.lastError = "UserRecoverableAuthIOException";
        } catch (IOException e) {
            this.failed = true;
            this.lastError = "Error";
        }
        return false;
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
        // The extra is added on any failure, so it can be null when the failure was not an
        // authorization error.
        if (failed) {
            result.putExtra("UserRecoverableAuthIOException", authException);
        }
        return result;

    }
}
