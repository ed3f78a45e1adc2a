/*
 * Uploads the zip built by BaseBackup to Dropbox through the client2 SDK session that
 * DropboxHelper supplies. upload builds the archive, then asks isChanged, which compares the local
 * modification time with the remote entry, and sends the file only when that returns true. Both
 * methods turn each SDK exception into errorMessage and failed, and the handlers that call
 * unlinkAccount also clear the stored tokens. The local archive and JSON dump are deleted whatever
 * the outcome, and callers read the result through hasError and getErrorMessage.
 */
package com.evvorix.plannotes.backup;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dropbox.client2.a.j;
import com.dropbox.client2.c.m;
import com.dropbox.client2.i;
import com.evvorix.plannotes.R;
import com.evvorix.plannotes.app.LogUtil;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.dropbox.DropboxHelper;

import org.apache.http.HttpStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DropboxBackup extends BaseBackup implements BackupTarget
{
    private com.dropbox.client2.DropboxAPI<?> client;
    /**
     * Prefix stripped from local paths to form the remote path. For example, storage root /sdcard
     * with archive /sdcard/x/backup.tpn gives /x/backup.tpn.
     */
    private final String rootPath = PlanNotesApp.getStorageRoot();
    /**
     * Pattern for the remote timestamp text. It is parsed with Locale.US so day and month names
     * are read in English whatever the device locale, and kk takes hours 1 to 24.
     */
    private final String dateFormat = "EEE, dd MMM yyyy kk:mm:ss ZZZZZ";
    /**
     * Null until the file branch assigns it. The null check before a() skips the call when only
     * the directory branch ran.
     */
    private i uploadRequest;
    private final String tag = "CloudDropbox";

    public DropboxBackup(Context context)
    {
        super(context);

        // A null context is rejected, but only after super has already stored it.
        if (context == null)
            throw new IllegalArgumentException();

        DropboxHelper dropbox = new DropboxHelper(context);

        com.dropbox.client2.android.AndroidAuthSession session = dropbox.getSession();

        // Every remote call in this class goes through this client, built from the session
        // DropboxHelper returns.
        client = new com.dropbox.client2.DropboxAPI<>(session);
    }


    @Override
    public final boolean upload()
    {
        // Builds the zip and JSON dump first. A failure there sets failed, which skips the whole
        // upload block but still reaches the deletes at the end.
        createBackup();

        LogUtil.writeLog(tag + "  check if file exists or changed");

        File f = new File(archivePath);

        // isChanged runs only when the build succeeded. It may itself set failed and return false,
        // which leaves the upload skipped.
        if (!failed && isChanged(f))
        {
            LogUtil.writeLog(tag + "  uploading file to dropbox ");

            try
            {
                FileInputStream inputStream = new FileInputStream(f);

                String remotePath = f.getPath().replace(rootPath, "");

                if (f.isDirectory() == true)
                    client.b(remotePath);
                else
                    uploadRequest = client.a(remotePath, inputStream, f.length(), null);

                if (uploadRequest != null)
                {
                    uploadRequest.a();
                }
            } catch (j e)
            {
                // The handler for j stores the authenticated error string and calls unlinkAccount,
                // which clears the saved tokens.
                errorMessage = context.getString(R.string.err_authenticated);
                failed = true;
                Log.i(tag, "uploadFile1: " + errorMessage);
                // Unlink due to authentication failure
                LogUtil.writeLog(tag + "  uploadFile1: " + errorMessage);

                unlinkAccount();
            } catch (com.dropbox.client2.a.b e)
            {
                errorMessage = "This file is too big to upload ";
                failed = true;
                Log.i(tag, "uploadFile2: " + errorMessage + f.getPath());
                LogUtil.writeLog(tag + "  uploadFile2: " + errorMessage + f.getPath());

            } catch (com.dropbox.client2.a.f e)
            {
                // Upload was canceled
                errorMessage = "Upload canceled ";
                failed = true;
                Log.i(tag, "uploadFile3: " + errorMessage + f.getPath());
                LogUtil.writeLog(tag + "  uploadFile3: " + errorMessage + f.getPath());
            } catch (com.dropbox.client2.a.h e)
            {
                // e.b is compared with HTTP status codes. Only 401 leads to unlinking; 403 and 404
                // fall through to the same message handling as any other code.
                if (e.b == HttpStatus.SC_UNAUTHORIZED)
                {
                    // Unauthorized, so we should unlink them.
                    unlinkAccount();
                }
                else if (e.b == HttpStatus.SC_FORBIDDEN)
                {
                    // Not allowed to access this
                }
                else if (e.b == HttpStatus.SC_NOT_FOUND)
                {
                    // path not found
                }

                // The message comes from e.a.b and falls back to e.a.a when that is null. Only the
                // fallback case is logged.
                errorMessage = e.a.b;
                failed = true;

                if (errorMessage == null)
                {
                    errorMessage = e.a.a;
                    Log.i(tag, "uploadFile4: " + errorMessage + " " + f.getPath());
                    LogUtil.writeLog(tag + "  uploadFile4: " + errorMessage + " " + f.getPath());
                }
            } catch (com.dropbox.client2.a.c e)
            {
                errorMessage = "Network error.  Try again. ";
                failed = true;
                Log.i(tag, "uploadFile5: " + errorMessage + f.getPath());
                LogUtil.writeLog(tag + "  uploadFile5: " + errorMessage + f.getPath());
            } catch (com.dropbox.client2.a.e e)
            {
                errorMessage = "Dropbox error.  Try again. ";
                failed = true;
                Log.i(tag, "uploadFile6: " + errorMessage + f.getPath());
                LogUtil.writeLog(tag + "  uploadFile6: " + errorMessage + f.getPath());
            } catch (com.dropbox.client2.a.a_2 e)
            {
                errorMessage = "Unknown error.  Try again.";
                failed = true;
                Log.i(tag, "uploadFile7: " + errorMessage + f.getPath());
                LogUtil.writeLog(tag + "  uploadFile7: " + errorMessage + f.getPath());
            } catch (FileNotFoundException e)
            {
            }
        }

        // Reached on every path, including a swallowed FileNotFoundException, which leaves failed
        // unchanged. The local archive is removed whether or not it was uploaded.
        f.delete();

        deleteJsonFile();
        // Always true. The outcome is reported only through hasError and getErrorMessage.
        return true;
    }


    /**
     * Returns true when the lookup yields null, when entry.m is set, or when entry.d is not true
     * and the local lastModified is later than the parsed entry.e. For example, local 2000 ms
     * against remote 1000 ms gives true, while equal times give false.
     */
    private boolean isChanged(File file)
    {
        // Get last modified timestamp
        long timestamp = file.lastModified();

        String fileName = file.getPath();

        boolean changed = false;

        String remotePath = fileName.replace(rootPath, "");

        try
        {
            com.dropbox.client2.f entry = client.a(remotePath);

            if (entry == null || entry.m)
                changed = true;
            else
            {
                // When entry.d is true the timestamps are never compared and changed stays false.
                if (entry.d != true)
                {
                    String modified = entry.e;
                    SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
                    // A ParseException from this parse is swallowed below, so unparsable text
                    // yields false without setting failed.
                    Date modifiedDate = format.parse(modified);

                    if (timestamp > modifiedDate.getTime())
                        changed = true;
                }

            }

        } catch (j e)
        {
            errorMessage = context.getString(R.string.err_authenticated);
            failed = true;
            Log.i(tag, "isChanged1: " + errorMessage);
            LogUtil.writeLog(tag + "  isChanged1: " + errorMessage);

            unlinkAccount();
        } catch (com.dropbox.client2.a.b e)
        {
            errorMessage = "This file is too big to upload";
            failed = true;
            Log.i(tag, "isChanged2: " + errorMessage);
            LogUtil.writeLog(tag + "  isChanged2: " + errorMessage);

        } catch (com.dropbox.client2.a.f e)
        {
            // Upload was canceled
            errorMessage = "Upload canceled";
            failed = true;
            Log.i(tag, "isChanged3: " + errorMessage);
            LogUtil.writeLog(tag + "  isChanged3: " + errorMessage);
        } catch (com.dropbox.client2.a.h e)
        {
            // Unlike in upload, a 404 here returns true at once without setting failed or
            // errorMessage, so the upload goes ahead. A 401 unlinks, and both 401 and 403 then
            // record the error and return false.
            if (e.b == HttpStatus.SC_UNAUTHORIZED)
            {
                // Unauthorized, so we should unlink them.
                unlinkAccount();
            }
            else if (e.b == HttpStatus.SC_FORBIDDEN)
            {
                // Not allowed to access this
            }
            else if (e.b == HttpStatus.SC_NOT_FOUND)
            {
                // path not found, so the file has to be uploaded
                return true;
            }

            errorMessage = e.a.b;
            failed = true;

            if (errorMessage == null)
            {

                errorMessage = e.a.a;
                Log.i(tag, "isChanged4: " + errorMessage);
                LogUtil.writeLog(tag + "  isChanged4: " + errorMessage);
            }
        } catch (com.dropbox.client2.a.c e)
        {
            errorMessage = "Network error.  Try again.";
            failed = true;
            Log.i(tag, "isChanged5: " + errorMessage);
            LogUtil.writeLog(tag + "  isChanged5: " + errorMessage);
        } catch (com.dropbox.client2.a.e e)
        {
            errorMessage = "Dropbox error.  Try again.";
            failed = true;
            Log.i(tag, "isChanged6: " + errorMessage);
            LogUtil.writeLog(tag + "  isChanged6: " + errorMessage);
        } catch (com.dropbox.client2.a.a_2 e)
        {
            // Only this handler appends the exception message to the stored text.
            errorMessage = "Unknown error.  Try again. " + e.getMessage();
            failed = true;
            Log.i(tag, "isChanged7: " + errorMessage);
            LogUtil.writeLog(tag + "  isChanged7: " + errorMessage);
        } catch (ParseException e)
        {
        }

        // Every error path returns false except 404, so a failed lookup never leads to an upload.
        return changed;
    }

    /**
     * Casts the client's session to m and calls c on it, then clears the tokens kept by
     * DropboxHelper. Both j handlers and a 401 status lead here.
     */
    private void unlinkAccount()
    {
        m session = (m) client.getSession();
        session.c();
        new DropboxHelper(context).clearTokens();
    }

    /**
     * Adds nothing; the intent is returned unchanged.
     */
    @Override
    public Intent addResultExtras(Intent data)
    {
        return data;
    }

    @Override
    public String getErrorMessage()
    {
        return errorMessage;
    }

    @Override
    public boolean hasError()
    {
        return failed;
    }
}
