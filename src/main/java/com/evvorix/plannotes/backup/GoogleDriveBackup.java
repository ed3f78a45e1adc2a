/*
 * Uploads the BaseBackup zip to Google Drive, inside a PlanNotes folder, through DriveHelper.
 * upload first probes authentication, then builds the archive, finds or creates the folder, and
 * creates or updates the backup file by name and backup MIME type. A
 * UserRecoverableAuthIOException is kept in authException so addResultExtras can hand it back.
 * Callers read the outcome through hasError and getErrorMessage.
 */
package com.evvorix.plannotes.backup;

import android.content.Context;
import android.content.Intent;

import com.evvorix.plannotes.app.LogUtil;
import com.evvorix.plannotes.drive.DriveHelper;

import java.io.File;
import java.io.IOException;

/**
 * Backup to Google Drive cloud storage
 */
public final class GoogleDriveBackup extends BaseBackup implements BackupTarget
{
    private com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException authException;
    private DriveHelper driveHelper;

    public GoogleDriveBackup(Context context)
    {
        super(context);

        if (context == null)
            throw new IllegalArgumentException();

        this.context = context;

        driveHelper = DriveHelper.create(this.context);
    }

    @Override
    public final boolean upload()
    {
        // Only the exception matters here; the returned value is ignored. This is the one path
        // that returns false, and it stops before any archive is built.
        try
        {
            driveHelper.isAuthenticated();
        } catch (com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException e)
        {
            authException = e;
            failed = true;
            errorMessage = "UserRecoverableAuthIOException";
            return false;
        }

        createBackup();

        // When the build failed, the JSON dump is removed and true is returned, with failed
        // carrying the error.
        if (failed)
        {
            deleteJsonFile();
            return true;
        }

        LogUtil.writeLog("Uploading file to google drive...");

        try
        {
            String folderId = driveHelper.findFolderId("PlanNotes");

            File archive = new File(archivePath);

            // An empty id means no PlanNotes folder was found. One is created and the archive is
            // uploaded straight into it without a file lookup.
            if (folderId.equals(""))
            {
                // We don't have a root folder, create in root.
                LogUtil.writeLog("create new root folder");
                com.google.api.services.drive.model.File folder = driveHelper.createFolder("PlanNotes");
                LogUtil.writeLog("Create file");
                driveHelper.uploadFile(archive, "application/com.evvorix.plannotes.backup", folder.getId());
            }
            else
            {
                // Looks for an earlier backup by archive name and MIME type inside the folder. A
                // match is updated in place instead of a second file being uploaded.
                com.google.api.services.drive.model.File file = driveHelper.findFile(archive.getName(), folderId, "application/com.evvorix.plannotes.backup");

                if (file == null)
                {
                    LogUtil.writeLog("Create file");
                    driveHelper.uploadFile(archive, "application/com.evvorix.plannotes.backup", folderId);
                }
                else
                {
                    // OK modify it
                    LogUtil.writeLog("update file");
                    driveHelper.updateFile(file, archive);
                }
            }

            // Reached only when the Drive calls succeed. After an exception the local archive is
            // left in place.
            archive.delete();

        } catch (com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException e)
        {
            authException = e;
            failed = true;
            errorMessage = "UserRecoverableAuthIOException";
        } catch (IOException ex)
        {
            ex.printStackTrace();
            failed = true;
            errorMessage = "Error";
        }

        deleteJsonFile();

        // Returns true even when failed is set.
        return true;
    }

    @Override
    public boolean hasError()
    {
        return failed;
    }

    @Override
    public String getErrorMessage()
    {
        return errorMessage;
    }

    @Override
    public Intent addResultExtras(Intent data)
    {
        // authException is set only by the auth handlers. After an IOException or a failed build,
        // the extra is therefore put with a null value.
        if (failed)
        {
            data.putExtra("UserRecoverableAuthIOException", authException);
        }

        return data;
    }
}
