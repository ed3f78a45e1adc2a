/*
 * Packs one note's database rows and its media folder into a ".tpn" zip and uploads it to Dropbox
 * or Google Drive, keeping a link for sharing. The constructor used picks the mode, builds the
 * archive path from the note id and shows a spinner. doUpload makes a database backup file,
 * collects it and every file under the source folder as zip entries, zips them, deletes the
 * backup, and then runs the upload branch for the mode. Failures are recorded in error and
 * errorMessage, which onPostExecute turns into a toast and a visible retry button before calling
 * onShareTaskFinished.
 */
package com.evvorix.plannotes.dropbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dropbox.client2.a.e;
import com.dropbox.client2.a.f;
import com.dropbox.client2.a.h;
import com.dropbox.client2.i;
import com.evvorix.plannotes.R;
import com.evvorix.plannotes.activity.ShareActivity;
import com.evvorix.plannotes.app.AppUtils;
import com.evvorix.plannotes.app.BackupDatabase;
import com.evvorix.plannotes.app.LogUtil;
import com.evvorix.plannotes.app.NoteDatabase;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.app.StringPair;
import com.evvorix.plannotes.app.ZipArchive;
import com.evvorix.plannotes.drive.DriveHelper;

import org.apache.http.HttpStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public final class SharePicNoteTask extends AsyncTask implements RetainedTask {


	/**
	 * Dropbox API
	 */
	private com.dropbox.client2.DropboxAPI<?> dropboxApi;
	
	// Drive Helper
	private DriveHelper driveHelper;

	// Zip utility
	private ZipArchive archive;

	// application context
	private Context context;

	private ProgressDialog progressDialog;

	private File sourceDir;
	private String picNoteId;

	private File archiveFile;

	private boolean error = false;
	private String errorMessage;

	/**
	 * Assigned only in the Dropbox branch and stays null otherwise.
	 */
	private i uploader;

	/**
	 * Removed from the archive's local path to form the remote Dropbox path.
	 */
	private final String storageRoot = PlanNotesApp.getStorageRoot();

	/**
	 * Built from the note id's base name, so sharing the same note again reuses the same local
	 * archive name.
	 */
	private String zipPath;

	private String link;

	// zip entries
	ArrayList<StringPair> entries = new ArrayList<StringPair>();

	private int mode = 0; // 1-Dropbox 0- GoogleDrive
	
	private Activity activity;

	@Override
	protected final Object doInBackground(Object... paramArrayOfParams) {
		return doUpload();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean success = (Boolean) result;

		progressDialog.dismiss();

		// Success needs both a true result and no error flag, because doUpload returns true even
		// after upload failures.
		if (!error && success) {
			String msg = context.getString(R.string.share_sucess_msg);
			showToast(msg);
		} else {
			showToast(errorMessage);
			// The activity must be attached here, and its layout must contain the retry view.
			Button retry = (Button) activity.findViewById(R.id.retry);
			retry.setVisibility(View.VISIBLE);
		}
		
		((ShareActivity)activity).onShareTaskFinished();
	}

	/**
	 * Dropbox variant: sets mode 1 and keeps the given API object for the upload.
	 */
	public SharePicNoteTask(Activity activity,
			com.dropbox.client2.DropboxAPI<?> dropboxApi, File sourceFolder, String picNoteId) {

		this.activity = activity;
		this.context = activity.getApplicationContext();
		mode = 1;

		this.dropboxApi = dropboxApi;
		this.sourceDir = sourceFolder;
		this.picNoteId = picNoteId;
		this.zipPath = PlanNotesApp.getSharePath()
				+ AppUtils.getBaseName(picNoteId) + ".tpn";
		this.archive = new ZipArchive(zipPath);

		showProgressDialog();
	}

	/**
	 * Google Drive variant: sets mode 0 and wraps the credential in a DriveHelper.
	 */
	public SharePicNoteTask(Activity activity,
			com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential authenticator, File sourceFolder, String picNoteId) {

		this.activity = activity;
		this.context = activity.getApplicationContext();
		mode = 0;

		driveHelper = new DriveHelper(authenticator);
		this.sourceDir = sourceFolder;
		this.picNoteId = picNoteId;
		this.zipPath = PlanNotesApp.getSharePath()
				+ AppUtils.getBaseName(picNoteId) + ".tpn";
		this.archive = new ZipArchive(zipPath);

		showProgressDialog();
	}

	@Override
	public final void showProgressDialog() {
		try {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMax(100);
			progressDialog.setMessage(context.getString(R.string.share_msg));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			progressDialog.show();
		} catch (Exception e) {
			((ShareActivity) activity).onShareTaskFinished();
		}
	}
	
	/**
	 * Add all files to entries list
	 */
	private void addFiles(File[] list) {
		// Descends into directories. Each file's entry name is its path with the app root path
		// removed, so with root R a file at R + "abc/1.jpg" becomes entry "abc/1.jpg".
		for (File f : list) {
			if (f.isDirectory())

				addFiles(f.listFiles());
			else {

				entries.add(new StringPair(f.getPath(), f.getPath().replace(
						PlanNotesApp.getRootPath(), "")));
			}
		}

	}

	private Boolean doUpload() {

		LogUtil.clearLog();
		LogUtil.writeLog("Start share");

		// backup database 
		NoteDatabase database = new NoteDatabase(context);
		BackupDatabase backupDatabase = new BackupDatabase(database);
		File databaseBackup = backupDatabase.backupNote(picNoteId);
		// Without a backup there is nothing to describe the note, so sharing stops before any
		// zipping.
		if (databaseBackup == null) {
			errorMessage = "Share error.  Try again. ";
			error = true;
			return false;
		}
		entries.add(new StringPair(databaseBackup.getPath(), AppUtils.getFileName(databaseBackup.getPath())));

		// add files
		addFiles(sourceDir.listFiles());


		// zip entries
		boolean zipped = archive.zip(entries);

		// The backup file is removed whether or not zipping succeeded; only the archive is kept.
		databaseBackup.delete();

		archiveFile = new File(zipPath);

		if (!zipped) {
			errorMessage = "Share error.  Try again. ";
			error = true;
			return false;
		}

		if (mode == 1)// dropbox
		{
			File file = archiveFile;
			try {
				LogUtil.writeLog("Uploading to dropbox");
				FileInputStream fileIn = new FileInputStream(file);
				// The remote name is the archive path without the storage root prefix.
				String fileName = file.getPath().replace(storageRoot, "");
				if (file.isDirectory())
					dropboxApi.b(fileName);
				else
					uploader = dropboxApi.a(fileName,
							fileIn, file.length(), new UploadListener(this));
				// The link is fetched only after an upload object was obtained, so link stays null
				// in the other cases.
				if (uploader != null) {
					uploader.a();
					link = dropboxApi.c(fileName).a;
				}

			} catch (com.dropbox.client2.a.j e) {
				// Unlink due to authentication failure
				errorMessage = context.getString(R.string.err_authenticated);
				error = true;
				Log.i("SharePicNote", "uploadFile1: " + errorMessage);
				LogUtil.writeLog("SharePicNote  uploadFile1: " + errorMessage);
				resetDropboxSession();

			} catch (com.dropbox.client2.a.b e) {
				// File is too big to upload
				errorMessage = "This file is too big to upload ";
				error = true;
				Log.i("SharePicNote", "uploadFile2: " + errorMessage
						+ file.getPath());
				LogUtil.writeLog("SharePicNote  uploadFile2: " + errorMessage
						+ file.getPath());
			} catch (f e) {
				errorMessage = "Upload canceled ";
				error = true;
				Log.i("SharePicNote", "uploadFile3: " + errorMessage
						+ file.getPath());
				LogUtil.writeLog("SharePicNote  uploadFile3: " + errorMessage
						+ file.getPath());

			} catch (h e) {
				// An unauthorized status resets the session and clears the stored tokens through
				// DropboxHelper, so the next share has to authenticate again. Other statuses only
				// record the message.
				if (e.b == HttpStatus.SC_UNAUTHORIZED) {
					resetDropboxSession();
				} else if (e.b == HttpStatus.SC_FORBIDDEN) {
				} else if (e.b == HttpStatus.SC_NOT_FOUND) {
				} else {
					int errorCode = e.b;
				}

				errorMessage = e.a.b;
				error = true;
				// When the first message field is null, the other message field is used, and only
				// this fallback is logged.
				if (errorMessage == null) {
					errorMessage = e.a.a;
					Log.i("SharePicNote", "uploadFile4: " + errorMessage + " "
							+ file.getPath());
					LogUtil.writeLog("SharePicNote  uploadFile4: "
							+ errorMessage + " " + file.getPath());
				}
			} catch (com.dropbox.client2.a.c e) {
				errorMessage = "Network error.  Try again. ";
				error = true;
				Log.i("SharePicNote", "uploadFile5: " + errorMessage
						+ file.getPath());
				LogUtil.writeLog("SharePicNote  uploadFile5: " + errorMessage
						+ file.getPath());

			} catch (e e) {
				errorMessage = "Dropbox error.  Try again. ";
				error = true;
				Log.i("SharePicNote", "uploadFile6: " + errorMessage
						+ file.getPath());
				LogUtil.writeLog("SharePicNote  uploadFile6: " + errorMessage
						+ file.getPath());

			} catch (com.dropbox.client2.a.a_2 e) {
				errorMessage = "Unknown error.  Try again. ";
				error = true;
				Log.i("SharePicNote", "uploadFile7: " + errorMessage
						+ file.getPath());
				LogUtil.writeLog("SharePicNote  uploadFile7: " + errorMessage
						+ file.getPath());
			} catch (FileNotFoundException e) {
				errorMessage = "Share error.  Try again. ";
				error = true;
			}
		} else {
			File file = archiveFile;
			try 
			{
				LogUtil.writeLog("Uploading to google drive");
				
				com.google.api.services.drive.model.File driveFile = null;
				// findFolderId returning "" means the root folder is missing, so it is created and
				// the archive uploaded into it. Otherwise a file of the same name and MIME type is
				// updated if found, or uploaded new.
				String rootFolderId = driveHelper.findFolderId("PlanNotes");
				if(rootFolderId.equals(""))
				{
					com.google.api.services.drive.model.File googledriveFolder = driveHelper.createFolder("PlanNotes");
					driveFile = driveHelper.uploadFile(file, "application/com.evvorix.plannotes.backup", googledriveFolder.getId());
				}
				else{
					driveFile = driveHelper.findFile(archiveFile.getName(), rootFolderId, "application/com.evvorix.plannotes.backup");
					if(driveFile == null)
					{
						driveFile = driveHelper.uploadFile(archiveFile, "application/com.evvorix.plannotes.backup", rootFolderId);
					}
					else{
						driveHelper.updateFile(driveFile, archiveFile);
					}
				}
				
				if (driveFile != null) {
					// The file is opened to anyone as reader, so the web content link works
					// without signing in.
					driveHelper.addPermission(driveFile.getId(), "anyone", "reader");
					link = driveFile.getWebContentLink();}
				
				
	        }catch (com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException e) {
	        	error = true;
				errorMessage = "UserRecoverableAuthIOException";
	        	
	            
	        } catch (IOException e) {
	            e.printStackTrace();
	            error = true;
				errorMessage = "Error";
	        }


		}
		// Always true past zipping; upload failures are reported only through the error flag.
		return true;
	}

	public final File getArchiveFile() {
		return archiveFile;
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public final void attach(Activity activity) {
		this.activity = activity;
		
	}

	@Override
	public final void detach() {
		this.activity = null;
	}
	
	/**
	 * @return the link
	 */
	public final String getLink() {
		return link;
	}
	
	private void resetDropboxSession() {
		((com.dropbox.client2.c.m) dropboxApi.getSession()).c();
		DropboxHelper dropboxHelper = new DropboxHelper(context);
		dropboxHelper.clearTokens();
	}
}
