/*
 * Restores folders, picture notes, and their notes and measurements from a JSON dump into
 * NoteDatabase. importJson reads the whole file into one JSONObject and merges the Folder array by
 * id. It then replaces each entry of the Picnotes array and reinserts its Notes and Measurements
 * with their stored times. Subclasses call importJson with the dump path, then read failed and
 * lastError; the database is opened and closed inside the call.
 */
package com.evvorix.plannotes.backup;

import android.content.Context;
import android.database.Cursor;

import com.evvorix.plannotes.app.JsonUtils;
import com.evvorix.plannotes.app.LogUtil;
import com.evvorix.plannotes.app.NoteDatabase;
import com.evvorix.plannotes.app.PlanNotesApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Imports data from JSON text files
 */
public abstract class JsonImporter
{
    /**
     * Set on any failure and never reset in this class, so it stays true for every later import on
     * the same object.
     */
    protected boolean failed = false;
    protected Context context;
    /**
     * Set to RECOVER_ERROR by the exception handlers. A missing file sets failed but leaves this
     * untouched.
     */
    protected String lastError;
    protected static final String RECOVER_ERROR = "Recover error.  Try again.";
    /**
     * Created in the constructor, then opened and closed within each import call.
     */
    private NoteDatabase database;

    public JsonImporter(Context context)
    {
        this.context = context;
        database = new NoteDatabase(context);
    }

    /**
     * Returns true only when the file exists and every step finished without a caught exception.
     * Other runtime exceptions, such as a failed cast, still propagate after the finally block
     * closes the database.
     */
    protected final boolean importJson(String databasePath)
    {
        LogUtil.writeLog("Start parsing JSON database file:" + databasePath);

        File file = new File(databasePath);

        boolean success = true;

        // The file check comes before database.open, so this path never opens or closes the
        // database.
        if (file.exists() == false)
        {
            LogUtil.writeLog("Did not find file:" + databasePath);
            failed = true;
            success = false;
        }
        else
        {
            database.open();

            try
            {
                // The buffer is sized by available(), and the text is decoded with the platform
                // default charset through new String(b).
                InputStream stream = new FileInputStream(databasePath);
                int size = stream.available();
                byte b[] = new byte[size];
                while (stream.read(b) > 0) ;
                stream.close();
                String content = new String(b);
                JSONObject incomingJson = new JSONObject(content);

                // A missing Folder or Picnotes array throws JSONException. Writes made before the
                // throw are not undone by this method.
                JSONArray jsonArray = incomingJson.getJSONArray("Folder");
                for (int index = 0; index < jsonArray.length(); index++)
                {
                    JSONObject value = jsonArray.getJSONObject(index);
                    long folderId = (Long) JsonUtils.getValue(value, "folder_id");
                    String title = (String) JsonUtils.getValue(value, "title");
                    long created = JsonUtils.getLong(value, "created");
                    long modified = JsonUtils.getLong(value, "modified");

                    // Folders are matched by id. Absent ones are inserted with their id and times;
                    // an existing one is updated only when its title differs, such as stored
                    // Office against incoming Work. Matching titles cause no write.
                    String searchedTitle = database.getFolderTitle(String.valueOf(folderId));

                    // Folders only updated, not deleted, don't check date modified
                    if (searchedTitle == null)
                        database.insertFolderWithId(folderId, title, created, modified);
                    else if (!searchedTitle.equals(title))
                        database.updateFolder(String.valueOf(folderId), title, modified);
                }

                // Delete any picture notes that exist in the DB already before the import
                jsonArray = incomingJson.getJSONArray("Picnotes");
                for (int index = 0; index < jsonArray.length(); index++)
                {
                    JSONObject value = jsonArray.getJSONObject(index);
                    int pkId = (Integer) JsonUtils.getValue(value, "_id");
                    String noteId = (String) JsonUtils.getValue(value, "picnote_id");
                    String folderId = (String) JsonUtils.getValue(value, "folder_id");
                    String title = (String) JsonUtils.getValue(value, "title");
                    long created = JsonUtils.getLong(value, "created");
                    long modified = JsonUtils.getLong(value, "modified");

                    // Check if exists then delete
                    Cursor c = database.queryPicnote(noteId);
                    if (c.getCount() > 0)
                        PlanNotesApp.deleteNote(database, noteId);
                    c.close();

                    // Insert a picture note
                    database.insertPicnoteWithTimes(noteId, title, folderId, created, modified);

                    // Write out all the notes on the picnote
                    if (value.has("Notes"))
                    {
                        JSONArray notesArray = (JSONArray) value.get("Notes");
                        for (int i = 0; i < notesArray.length(); i++)
                        {
                            notesArray.getJSONObject(i);
                            JSONObject note = notesArray.getJSONObject(i);
                            int id = (Integer) JsonUtils.getValue(note, "_id");
                            // Each note's own picnote_id is used, not the enclosing noteId.
                            String picnoteId = (String) JsonUtils.getValue(note, "picnote_id");
                            String noteTitle = (String) JsonUtils.getValue(note, "title");
                            int type = (Integer) JsonUtils.getValue(note, "type");
                            String text = (String) JsonUtils.getValue(note, "text");
                            String url = (String) JsonUtils.getValue(note, "url");
                            String audioPath = (String) JsonUtils.getValue(note, "audio_path");
                            int x = (Integer) JsonUtils.getValue(note, "x");
                            int y = (Integer) JsonUtils.getValue(note, "y");
                            long crt = JsonUtils.getLong(note, "created");
                            long mod = JsonUtils.getLong(note, "modified");

                            database.insertNoteOnLayer(picnoteId, noteTitle, type, text, url, audioPath, x, y, crt, mod);
                        }
                    }
                    // Write out all the measurements on the picnote
                    if (value.has("Measurements"))
                    {
                        JSONArray measurements = (JSONArray) value.get("Measurements");
                        for (int i = 0; i < measurements.length(); i++)
                        {
                            JSONObject measurement = measurements.getJSONObject(i);
                            String picnoteId = (String) JsonUtils.getValue(measurement, "picnote_id");
                            String dimension = (String) JsonUtils.getValue(measurement, "dimension");
                            int type = (Integer) JsonUtils.getValue(measurement, "type");
                            String unit = (String) JsonUtils.getValue(measurement, "unit");
                            int x1 = (Integer) JsonUtils.getValue(measurement, "x1");
                            int y1 = (Integer) JsonUtils.getValue(measurement, "y1");
                            int x2 = (Integer) JsonUtils.getValue(measurement, "x2");
                            int y2 = (Integer) JsonUtils.getValue(measurement, "y2");
                            int x3 = (Integer) JsonUtils.getValue(measurement, "x3");
                            int y3 = (Integer) JsonUtils.getValue(measurement, "y3");
                            int colour = (Integer) JsonUtils.getValue(measurement, "colour");
                            long crt = JsonUtils.getLong(measurement, "created");
                            long mod = JsonUtils.getLong(measurement, "modified");

                            database.insertMeasurement(picnoteId, dimension, type, unit, x1, y1, x2, y2, x3, y3, colour, crt, mod);
                        }
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // All three handlers record the same RECOVER_ERROR, so only the log line tells the
                // causes apart.
                LogUtil.writeLog("FileNotFoundException: " + e.getMessage());
                lastError = RECOVER_ERROR;
                failed = true;
                success = false;
            }
            catch (IOException e)
            {
                LogUtil.writeLog("IOException: " + e.getMessage());
                lastError = RECOVER_ERROR;
                failed = true;
                success = false;
            }
            catch (JSONException e)
            {
                LogUtil.writeLog("JSONException: " + e.getMessage());
                lastError = RECOVER_ERROR;
                failed = true;
                success = false;
            }
            finally
            {
                // Runs after database.open for success and for caught or uncaught exceptions
                // alike.
                database.close();
            }
        }

        return success;
    }
}
