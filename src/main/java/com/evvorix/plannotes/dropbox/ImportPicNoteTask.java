/*
 * Imports a zipped note package, either read from a local path or downloaded from a URL, on a
 * background thread. The constructor attaches the activity and shows a spinner straight away.
 * doInBackground then gets the file and extracts only import.json to read the note id stored in
 * the package. It unzips the rest under the new id's base name and inserts the note, its notes and
 * its measurements through importNotes. The error and errorMessage fields are written during the
 * background work and read in onPostExecute, which closes the dialog and reports the outcome.
 * title and modified keep the values of the last record imported.
 */
package com.evvorix.plannotes.dropbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.evvorix.plannotes.R;
import com.evvorix.plannotes.activity.ImportBaseActivity;
import com.evvorix.plannotes.app.AppUtils;
import com.evvorix.plannotes.app.JsonUtils;
import com.evvorix.plannotes.app.LogUtil;
import com.evvorix.plannotes.app.NoteDatabase;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.app.ZipArchive;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ImportPicNoteTask extends AsyncTask implements
		RetainedTask {

	// Unzip utility
	private com.evvorix.plannotes.app.ZipArchive archive;

	// database
	private NoteDatabase database;

	// parent activity
	private ImportBaseActivity activity;

	// application context
	private Context context;

	/**
	 * Created in the constructor and dismissed in onPostExecute, so it stays up for the whole
	 * import.
	 */
	private ProgressDialog progressDialog;
	/**
	 * 1 reads source as a local path and any other value downloads it; 2 also deletes the
	 * downloaded file afterwards and forces the "Imported" folder.
	 */
	private int sourceMode;
	private String source;
	/**
	 * Every imported note, sub-note and measurement is stored under this id, whatever id the
	 * package held.
	 */
	private String picNoteId;

	private File file;
	/**
	 * Set by doInBackground or importNotes and checked together with the returned result in
	 * onPostExecute and by hasError.
	 */
	private boolean error = false;
	private String errorMessage;
	private String title;
	private long modified;
	private String folderId;

	@Override
	protected final Object doInBackground(Object... paramArrayOfParams) {
		// Stays true when importNotes fails partway, so callers must also check error.
		Boolean result = true;

		LogUtil.clearLog();
		LogUtil.writeLog("Import PicNote");

		if (sourceMode == 1)
			file = new File(source);
		else {
			file = downloadFile();
		}

		// downloadFile deletes its target on failure but still returns it, so a failed download
		// ends up here with the invalid-URL message.
		if (!file.exists()) {
			errorMessage = context.getString(R.string.invalid_url_msg);
			error = true;
			result = false;
		} else {
			archive = new ZipArchive(file.getPath());

			String rootPath = PlanNotesApp.getRootPath();
			// Only the descriptor is extracted first, so the old id is known before the full
			// unzip, which needs it.
			archive.unzipEntry("import.json", rootPath);

			String textFile = rootPath + "import.json";
			String oldPicNoteId = readPicNoteId(textFile);

			// readPicNoteId returns "" when the descriptor is missing or cannot be parsed, which
			// marks the package as invalid.
			if (oldPicNoteId.equals("")) {
				errorMessage = context.getString(R.string.invalid_file_msg);
				error = true;
				result = false;
			} else {
				String oldRootPath = AppUtils.getBaseName(oldPicNoteId);
				// The database is opened before importNotes, which uses it without opening it, and
				// closed only after all inserts.
				database.open();

				// Passes the base names of both the old and the new id so the extracted files can
				// be put under the new note's name.
				archive.unzip(rootPath, oldRootPath, AppUtils.getBaseName(picNoteId));

				importNotes(rootPath + "import.json");


				database.close();
				// The extracted descriptor is temporary. A local source file is kept, and only a
				// downloaded copy is removed.
				new File(rootPath + "import.json").delete();
				if (sourceMode == 2)
					file.delete();
				result = true;
			}
		}
		return result;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean success = (Boolean) result;

		progressDialog.dismiss();

		if (!error && success) {
			String msg = context.getString(R.string.import_sucess_msg);
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		} else {
			activity.showMessage(new String[] { errorMessage });

		}

		activity.onImportFinished();
	}

	/**
	 * The progress dialog is shown in the constructor, so the task should be executed right after
	 * it is built.
	 */
	public ImportPicNoteTask(ImportBaseActivity activity, String source,
			int sourceMode, String folderId, String importedPicNoteId) {
		attach(activity);
		this.context = activity.getApplicationContext();

		database = new NoteDatabase(context);
		this.sourceMode = sourceMode;
		this.source = source;
		this.folderId = folderId;
		
		this.picNoteId = importedPicNoteId;

		showProgressDialog();
	}

	@Override
	public final void showProgressDialog() {
		try {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMax(100);
			progressDialog.setMessage(context
					.getString(R.string.import_msg));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setProgress(0);
			progressDialog.show();
		} catch (Exception e) {
			activity.onImportFinished();
		}
	}

	private void importNotes(String jsonFile) {

		if (new File(jsonFile).exists()) {
			InputStream inStream = null;
			try {
				inStream = new FileInputStream(jsonFile);
				// The buffer is sized from available() and the whole descriptor is parsed from it
				// as one JSON array.
				byte[] buffer = new byte[inStream.available()];

				while (inStream.read(buffer) > 0)
					;

				String payload_data = new String(buffer);
				JSONArray jArray = new JSONArray(payload_data);
				String notebookId = null;
				// Downloads, or an empty or missing target folder, go to a folder named
				// "Imported". If that folder is absent, it is created with the current millisecond
				// time used as its id and as both of its times.
				if(sourceMode == 2 || folderId == null || folderId.equals("")){
					// use the "Imported" folder, creating it if missing
					notebookId = database.getFolderId("Imported");
					if(notebookId == null)
					{
						long modified = new Date().getTime();	
						database.insertFolderWithId(modified, "Imported", modified, modified);
						notebookId = String.valueOf(modified);
					}
				}
				else
					notebookId = folderId;
				// Each element is one note record. Its old _id is read, but the new row always
				// uses picNoteId.
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObj = jArray.getJSONObject(i);
					int oldPicNoteId = (Integer) JsonUtils.getValue(jObj,
							"_id");
					String newPicNoteId = picNoteId;

					// Imported titles are marked with a leading "*", so "Kitchen" is stored as
					// "*Kitchen".
					title = "*" + (String) JsonUtils.getValue(jObj, "title");
					long created = JsonUtils.getLong(jObj, "created");
					modified = JsonUtils.getLong(jObj, "modified");


					database.insertPicnoteWithTimes(newPicNoteId,  title, notebookId, created, modified);
							

					if (jObj.has("Notes")) {
						JSONArray noteArray = (JSONArray) jObj.get("Notes");

						for (int j = 0; j < noteArray.length(); j++) {
							noteArray.getJSONObject(j);

							JSONObject note = noteArray.getJSONObject(j);
							int noteId = (Integer) JsonUtils.getValue(note,
									"_id");
							newPicNoteId = picNoteId;

							String noteTitle = (String) JsonUtils.getValue(note,
									"title");
							int type = (Integer) JsonUtils.getValue(note,
									"type");
							String text = (String) JsonUtils.getValue(note,
									"text");
							String url = (String) JsonUtils.getValue(note,
									"url");
							String audioPath = (String) JsonUtils.getValue(
									note, "audio_path");
							
							// For type 3 sub-notes, the first match of the old base name in the
							// audio path is replaced by the new base name, so the path points at
							// the renamed extracted files. The old name is treated as a regular
							// expression by replaceFirst.
							if (type == 3){
								String oldPicNoteIdString = (String) JsonUtils
										.getValue(note, "picnote_id");
								String oldRootPath = AppUtils.getBaseName(oldPicNoteIdString);
								String newRootPath = AppUtils.getBaseName(newPicNoteId);
								audioPath = audioPath.replaceFirst(oldRootPath, newRootPath);
							}
							
							int x = (Integer) JsonUtils.getValue(note, "x");
							int y = (Integer) JsonUtils.getValue(note, "y");
							long noteCreated = JsonUtils.getLong(note, "created");
							long noteModified = JsonUtils.getLong(note,
									"modified");
									database.insertNoteOnLayer(
									newPicNoteId, noteTitle, type, text, url,
									audioPath, x, y, noteCreated, noteModified);
						}
					}

					// Measurements are all tied to picNoteId, and the fourth argument is always
					// null.
					if (jObj.has("Measurements")) {
						JSONArray measurementArray = (JSONArray) jObj
								.get("Measurements");

						for (int j = 0; j < measurementArray.length(); j++) {
							JSONObject measurement = measurementArray
									.getJSONObject(j);
							String measurementPicId = picNoteId;

							String dimension = (String) JsonUtils.getValue(
									measurement, "dimension");
							int type = (Integer) JsonUtils.getValue(measurement,
									"type");
							int x1 = (Integer) JsonUtils.getValue(measurement,
									"x1");
							int y1 = (Integer) JsonUtils.getValue(measurement,
									"y1");
							int x2 = (Integer) JsonUtils.getValue(measurement,
									"x2");
							int y2 = (Integer) JsonUtils.getValue(measurement,
									"y2");
							int x3 = (Integer) JsonUtils.getValue(measurement,
									"x3");
							int y3 = (Integer) JsonUtils.getValue(measurement,
									"y3");
							int colour = (Integer) JsonUtils.getValue(
									measurement, "colour");
							long measurementCreated = JsonUtils.getLong(
									measurement, "created");
							long measurementModified = JsonUtils.getLong(
									measurement, "modified");

							database.insertMeasurement(measurementPicId,
									dimension, type, null, x1, y1, x2, y2, x3,
									y3, colour, measurementCreated,
									measurementModified);

						}
					}
				}

			} catch (FileNotFoundException e) {
				// File and stream failures only set the flag, leaving errorMessage unchanged.
				e.printStackTrace();
				error = true;
			} catch (IOException e) {
				e.printStackTrace();
				error = true;
			} catch (JSONException e) {
				// Only a parse failure sets the invalid-file message.
				e.printStackTrace();
				errorMessage = context.getString(R.string.invalid_file_msg);
				error = true;
			} finally {
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}

	}
	
	/**
	 * Names the temporary file after the current timestamp plus ".tpn" and copies the URL stream
	 * into it in 1024-byte chunks.
	 */
	private File downloadFile() {
		InputStream inStream = null;
		FileOutputStream outStream = null;
		int count;
		int current_tmstmp = PlanNotesApp.currentTimeStamp();
		String filePath = PlanNotesApp.getTempPath()
				+ String.valueOf(current_tmstmp) + ".tpn";
		try {
			URL url = new URL(source);
			URLConnection conn = url.openConnection();
			conn.connect();
			// download the file
			inStream = new BufferedInputStream(url.openStream());
			outStream = new FileOutputStream(filePath);

			byte data[] = new byte[1024];

			while ((count = inStream.read(data)) != -1) {
				outStream.write(data, 0, count);
			}
		} catch (Exception e) {
			// The partly written file is deleted, so the returned File does not exist and the
			// caller's exists() check fails.
			Log.i("ImportPicNote", "Error downloading file " + source);
			new File(filePath).delete();
		} finally {
			try {
				if (outStream != null) {
					outStream.flush();
					outStream.close();
				}
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new File(filePath);
	}

	/**
	 * Returns the picnote_id of the first array element, or "" when any read or parse exception is
	 * caught.
	 */
	private static String readPicNoteId(String fileName) {
		InputStream inStream = null;
		String oldPicNoteId = "";

		try {
			inStream = new FileInputStream(fileName);
			byte[] buffer = new byte[inStream.available()];

			while (inStream.read(buffer) > 0)
				;

			String payload_data = new String(buffer);
			JSONArray jArray = new JSONArray(payload_data);
			JSONObject jObj = jArray.getJSONObject(0);
			oldPicNoteId = (String) JsonUtils.getValue(jObj,
					"picnote_id");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return oldPicNoteId;
	}

	@Override
	public final void attach(Activity activity) {
		// The cast requires an ImportBaseActivity, which onPostExecute relies on for showMessage
		// and onImportFinished.
		this.activity = ((ImportBaseActivity) activity);

	}

	@Override
	public final void detach() {
		// onPostExecute uses the activity, so one must be attached again before the task finishes.
		activity = null;
	}

	/**
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * @return the modified
	 */
	public final long getModified() {
		return modified;
	}

	/**
	 * @return the error
	 */
	public final boolean hasError() {
		return error;
	}
}
