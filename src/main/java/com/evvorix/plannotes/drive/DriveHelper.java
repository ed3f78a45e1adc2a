/*
 * Wraps one Drive v2 client, built per helper from an OAuth2 account credential, and gives backup,
 * recover and share code its file operations. create reads the chosen account from the
 * gdrive_account preference, and the constructor points the client at the root URL in
 * drive_root_url, which the Drive test sets to a local server. Callers check isAuthenticated, look
 * up a folder and a file by title through list queries, then insert, update or download content,
 * and may add a permission. Every call blocks on the network through execute(). A
 * UserRecoverableAuthIOException is passed on unlogged so the caller can ask the user for access;
 * other I/O failures are logged.
 */
package com.evvorix.plannotes.drive;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evvorix.plannotes.app.LogUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;
import com.google.api.services.drive.model.Permission;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Google Drive access for backup, recover and share, on the Drive v2 client.
 * The Drive root URL is the preference drive_root_url (default: Google's).
 */
public final class DriveHelper {
    /**
     * Drive marks folders by this MIME type, so it serves both to create folders and to limit
     * findFolderId's search to folders.
     */
    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private final Drive drive;

    /**
     * @return a helper for the Google account chosen in the cloud settings
     */
    public static DriveHelper create(Context context) {
        // The full DRIVE scope; the Drive test registers its token for this scope.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, DriveScopes.DRIVE);
        // The account picked in the cloud settings; the credential asks for tokens on its behalf.
        credential.setSelectedAccountName(PreferenceManager.getDefaultSharedPreferences(context).getString("gdrive_account", ""));
        return new DriveHelper(credential);
    }

    public DriveHelper(GoogleAccountCredential credential) {
        // The preferences come from the credential's own context, so the constructor also works
        // when it is called directly rather than through create.
        String rootUrl = PreferenceManager.getDefaultSharedPreferences(credential.getContext())
                .getString("drive_root_url", Drive.DEFAULT_ROOT_URL);
        // The credential is the client's request initializer, so each request, including the raw
        // download GET, carries the account's OAuth token.
        drive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), credential)
                .setRootUrl(rootUrl).setApplicationName("PlanNotes").build();
    }

    /**
     * @return whether Drive answers a small request for the account
     * @throws UserRecoverableAuthIOException when the user has to grant access first
     */
    public boolean isAuthenticated() throws UserRecoverableAuthIOException {
        try {
            // A one-item list is the smallest request that proves the token works.
            drive.files().list().setMaxResults(1).execute();
            return true;
        } catch (UserRecoverableAuthIOException e) {
            // Rethrown rather than turned into false, because the exception carries the intent
            // that lets the user grant access; the Drive test answers it and then runs the service
            // again.
            throw e;
        } catch (IOException e) {
            LogUtil.writeLog("Drive access failed: " + e.getMessage());
            // Any other failure, such as a network or server error, counts as not authenticated
            // and only reaches the log.
            return false;
        }
    }

    /**
     * @return the id of the folder, "" when there is none
     */
    public String findFolderId(String title) throws IOException {
        // Single quotes in the title are backslash-escaped for the query syntax: Site's plans
        // becomes 'Site\'s plans'. Trashed folders are left out, and the first match wins when
        // several have the same title.
        List<File> found = list("title = '" + title.replace("'", "\\'") + "' and mimeType = '" + FOLDER_MIME + "' and trashed = false");
        return found.isEmpty() ? "" : found.get(0).getId();
    }

    /**
     * @return the file in the parent folder, null when there is none
     */
    public File findFile(String title, String parentId, String mimeType) throws IOException {
        // The title is escaped as in findFolderId, and the search is limited to direct children of
        // parentId with the given MIME type that are not in the trash.
        List<File> found = list("title = '" + title.replace("'", "\\'") + "' and '" + parentId + "' in parents and mimeType = '"
                + mimeType + "' and trashed = false");
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Returns the items of the first result page only; the next-page token is not followed. Both
     * callers take only the first item.
     */
    private List<File> list(String query) throws IOException {
        try {
            return drive.files().list().setQ(query).execute().getItems();
        } catch (UserRecoverableAuthIOException e) {
            // This catch must come before the IOException one because the exception is a subclass
            // of it; it passes the exception on without logging it.
            throw e;
        } catch (IOException e) {
            LogUtil.writeLog("Drive search failed: " + e.getMessage());
            // Logged and then rethrown, so a failed search is never mistaken for an empty result.
            throw e;
        }
    }

    public File createFolder(String title) throws IOException {
        // No parent is set, so Drive creates the folder in the account's root.
        return drive.files().insert(new File().setTitle(title).setMimeType(FOLDER_MIME)).execute();
    }

    /**
     * The Drive title is the local file name, and the content streams from disk with the given
     * MIME type. Each call inserts a new file even when one with that title already exists;
     * replacing a file goes through findFile and updateFile.
     */
    public File uploadFile(java.io.File file, String mimeType, String parentId) throws IOException {
        File body = new File().setTitle(file.getName()).setMimeType(mimeType)
                .setParents(Collections.singletonList(new ParentReference().setId(parentId)));
        return drive.files().insert(body, new FileContent(mimeType, file)).execute();
    }

    public File updateFile(File driveFile, java.io.File file) throws IOException {
        // Keeps the Drive file's id and sends back its metadata, replacing only the content, which
        // is sent with the MIME type already stored on Drive.
        return drive.files().update(driveFile.getId(), driveFile, new FileContent(driveFile.getMimeType(), file)).execute();
    }

    /**
     * Downloads the Drive file's content to the device path
     */
    public void downloadFile(String devicePath, File driveFile) throws IOException {
        try {
            // Goes through the client's request factory, so the GET carries the credential like
            // the API calls do.
            HttpResponse response = drive.getRequestFactory().buildGetRequest(new GenericUrl(driveFile.getDownloadUrl())).execute();
            // The output file is opened only after the request succeeds, so a failed request
            // leaves any file already at devicePath untouched.
            FileOutputStream out = new FileOutputStream(devicePath);
            try {
                response.download(out);
            } finally {
                // Closes the stream even when the download breaks off partway.
                out.close();
            }
        } catch (UserRecoverableAuthIOException e) {
            throw e;
        } catch (IOException e) {
            LogUtil.writeLog("Drive download failed: " + e.getMessage());
            throw e;
        }
    }

    /**
     * Returns the permission as Drive stored it; the type and role strings are passed through
     * unchanged.
     */
    public Permission addPermission(String fileId, String type, String role) throws IOException {
        // the value (an e-mail or domain) is not used for the types given here ("anyone")
        return drive.permissions().insert(fileId, new Permission().setValue("").setType(type).setRole(role)).execute();
    }
}
