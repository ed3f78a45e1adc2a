/*
 * Serialises the note database to JSON files on storage. backupAll walks every picnote row, nests
 * that picnote's notes and measurements as arrays, adds the folder list, and writes one object to
 * data.json in the temp folder. backupNote does the same for one picnote id and writes a bare
 * array to temp/import.json. Each of the three build helpers reads one cursor into a JSONArray and
 * needs the database already open, so they are called only between the open and close in the
 * public methods. A row whose JSON cannot be built is logged, skipped and recorded in hasErrors.
 */
package com.evvorix.plannotes.app;

import android.database.Cursor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//======================================================================================================================
// Turn a database into a json object (As a file on SD card)
//======================================================================================================================
public final class BackupDatabase {

    /**
     * Set once in the constructor. Each backup opens it at the start and closes it before writing
     * the file.
     */
    private NoteDatabase database;

    private final String TAG = "BackupDatabase";
    /**
     * Set to true when any row's JSON object cannot be built. Nothing resets it, so it stays true
     * for later calls on the same instance.
     */
    private boolean hasErrors = false;

    public BackupDatabase(NoteDatabase db) {
        database = db;
    }

    /**
     * Returns the data.json file, holding every picnote (with its notes and measurements) under
     * Picnotes and the folders under Folder, or null if writing fails.
     */
    public final File backupAll() {
        //Build Json Data for each note
        JSONObject jsonData = new JSONObject();
        // Collects one object per picnote row, in cursor order.
        JSONArray planotesJson = new JSONArray();

        database.open();
        Cursor cursor = database.queryPicnotes();
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop runs zero
        // times and Picnotes is written as an empty array.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            JSONObject planoteJson;
            try {
                //Load picnote & associated data
                planoteJson = new JSONObject();
                planoteJson.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
                // The picnote_id string is kept so the notes and measurements belonging to this
                // picnote can be looked up.
                String picnoteId = cursor.getString(cursor.getColumnIndex("picnote_id"));
                planoteJson.put("picnote_id", picnoteId);
                planoteJson.put("folder_id", cursor.getString(cursor.getColumnIndex("folder_id")));
                planoteJson.put("title", cursor.getString(cursor.getColumnIndex("title")));
                planoteJson.put("modified", cursor.getLong(cursor.getColumnIndex("modified")));
                planoteJson.put("created", cursor.getLong(cursor.getColumnIndex("created")));
                JSONArray notes = buildNoteArray(picnoteId);
                // Empty arrays are left out, so a picnote with no notes has no Notes key at all;
                // readers must treat the key as optional.
                if (notes.length() > 0) {
                    planoteJson.put("Notes", notes);
                }

                //Load Measurements
                JSONArray measurements = buildMeasurementArray(picnoteId);
                if (measurements.length() > 0) {
                    planoteJson.put("Measurements", measurements);
                }
                //add completed planote to json objects
                planotesJson.put(planoteJson);
            } catch (JSONException e) {
                // A picnote that fails is dropped from the output, and the loop moves on to the
                // next row.
                LogUtil.writeLog("BackupDatabase: Error creating JSON Object from db - " + e.getMessage());
                hasErrors = true;
            }
            // The cursor advances outside the try, so a bad row cannot stop the loop from
            // progressing.
            cursor.moveToNext();
        }
        try {
            // Picnotes is put even when it is empty, while Folder is added only when at least one
            // folder exists.
            jsonData.put("Picnotes", planotesJson);

            //Load folders
            JSONArray folders = buildFolderArray();
            if (folders.length() > 0) {
                jsonData.put("Folder", folders);
            }

        } catch (JSONException e) {
            // A failure here is only printed: it does not set hasErrors, and the file is still
            // written.
            e.printStackTrace();
        }

        // The cursor closes before the database, and both close before any file work.
        cursor.close();
        database.close();

        //Create file from json object
        File dataFile = null;
        try {
            // getTempPath also creates the temp folder if it is missing, so the writer below has a
            // directory to write into.
            String fileName = PlanNotesApp.getTempPath() + "data.json";

            //Delete old file if exists
            dataFile = new File(fileName);
            // Any earlier data.json is removed before the new one is written.
            AppUtils.deleteFile(dataFile);

            //Write json to file
            FileWriter fWriter = new FileWriter(fileName);
            // An IOException from writing, flushing or closing jumps to the catch, and the method
            // returns null.
            fWriter.write(jsonData.toString());
            fWriter.flush();
            fWriter.close();
            dataFile = new File(fileName);
        } catch (IOException e) {
            LogUtil.writeLog("BackupDatabase: Error creating file from JSON object- " + e.getMessage());
            e.printStackTrace();
            // Null tells the caller that no backup file was produced.
            dataFile = null;
        }
        return dataFile;
    }

    //================================================================================================
    // Put individual note to json file
    //================================================================================================
    public final File backupNote(String picnoteId) {
        //Build Json Data for each note
        JSONArray planotesJson = new JSONArray();

        // Returns temp/import.json holding an array with one object per matching picnote row, or
        // null if writing fails. Unlike backupAll, it has no wrapper object and no folders.
        database.open();
        // If no row matches this id, the file is still written and holds an empty array.
        Cursor cursor = database.queryPicnote(picnoteId);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            JSONObject planoteJson;
            try {
                //Load picnote & associated data
                planoteJson = new JSONObject();
                planoteJson.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
                // The id is taken from the parameter rather than the row, so the output carries
                // exactly what was passed in.
                planoteJson.put("picnote_id", picnoteId);
                planoteJson.put("folder_id", cursor.getString(cursor.getColumnIndex("folder_id")));
                planoteJson.put("title", cursor.getString(cursor.getColumnIndex("title")));
                planoteJson.put("modified", cursor.getLong(cursor.getColumnIndex("modified")));
                planoteJson.put("created", cursor.getLong(cursor.getColumnIndex("created")));
                JSONArray notes = buildNoteArray(picnoteId);
                if (notes.length() > 0) {
                    planoteJson.put("Notes", notes);
                }

                //Load Measurements
                JSONArray measurements = buildMeasurementArray(picnoteId);
                if (measurements.length() > 0) {
                    planoteJson.put("Measurements", measurements);
                }
                //add completed planote to json objects
                planotesJson.put(planoteJson);
            } catch (JSONException e) {
                LogUtil.writeLog("BackupDatabase: Error creating single JSON Object for picnoteId - " + picnoteId + "    " + e.getMessage());
                hasErrors = true;
            }
            cursor.moveToNext();
        }
        cursor.close();
        database.close();

        //Create file from json object
        File dataFile = null;
        try {
            // Built from getRootPath, which does not create temp/. If the folder does not exist
            // yet, FileWriter throws and null is returned; createFolders or getTempPath creates
            // it.
            String fileName = PlanNotesApp.getRootPath() + "temp/import.json";

            //Delete old file if exists
            dataFile = new File(fileName);
            AppUtils.deleteFile(dataFile);

            //Write json to file
            FileWriter fWriter = new FileWriter(fileName);
            // The bare array is written, without the Picnotes wrapper key that backupAll uses.
            fWriter.write(planotesJson.toString());
            fWriter.flush();
            fWriter.close();
            dataFile = new File(fileName);
        } catch (IOException e) {
            LogUtil.writeLog("BackupDatabase: Error creating file from JSON object- " + e.getMessage());
            e.printStackTrace();
            dataFile = null;
        }
        return dataFile;
    }

    //================================================================================================
    // Return List of folders
    //================================================================================================
    private JSONArray buildFolderArray() {
        // Reads every folder row the query returns; the caller must already have the database
        // open.
        JSONArray jsonFolders = new JSONArray();
        Cursor cursor = database.queryFolders(null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                JSONObject folderObj = new JSONObject();
                // Folders store folder_id as a long, while picnote objects above carry folder_id
                // as a string.
                folderObj.put("folder_id", cursor.getLong(cursor.getColumnIndex("folder_id")));
                folderObj.put("title", cursor.getString(cursor.getColumnIndex("title")));
                folderObj.put("created", cursor.getLong(cursor.getColumnIndex("created")));
                folderObj.put("modified", cursor.getLong(cursor.getColumnIndex("modified")));
                jsonFolders.put(folderObj);
            } catch (JSONException e) {
                // A folder that fails is skipped and flagged in hasErrors; the remaining folders
                // are still collected.
                LogUtil.writeLog("BackupDatabaseError getting folders for backup");
                hasErrors = true;
            }
            cursor.moveToNext();
        }
        cursor.close();
        return jsonFolders;
    }

    //================================================================================================
    // Return measurements for a picnote as JSONArray
    //================================================================================================
    private JSONArray buildMeasurementArray(String picnoteId) {
        // Returns one object per measurement row of the picnote, holding three coordinate pairs as
        // ints along with type, dimension text, colour and layer.
        JSONArray jsonMeasurements = new JSONArray();
        Cursor cursor = database.queryMeasurements(picnoteId);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                JSONObject measureObj = new JSONObject();
                measureObj.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
                // picnote_id comes from the parameter, not from the row.
                measureObj.put("picnote_id", picnoteId);
                measureObj.put("type", cursor.getInt(cursor.getColumnIndex("type")));
                measureObj.put("dimension", cursor.getString(cursor.getColumnIndex("dimension")));
                measureObj.put("x1", cursor.getInt(cursor.getColumnIndex("x1")));
                measureObj.put("y1", cursor.getInt(cursor.getColumnIndex("y1")));
                measureObj.put("x2", cursor.getInt(cursor.getColumnIndex("x2")));
                measureObj.put("y2", cursor.getInt(cursor.getColumnIndex("y2")));
                measureObj.put("x3", cursor.getInt(cursor.getColumnIndex("x3")));
                measureObj.put("y3", cursor.getInt(cursor.getColumnIndex("y3")));
                measureObj.put("colour", cursor.getInt(cursor.getColumnIndex("colour")));
                measureObj.put("layer_id", cursor.getString(cursor.getColumnIndex("layer_id")));
                measureObj.put("created", cursor.getLong(cursor.getColumnIndex("created")));
                measureObj.put("modified", cursor.getLong(cursor.getColumnIndex("modified")));
                jsonMeasurements.put(measureObj);
            } catch (JSONException e) {
                LogUtil.writeLog("BackupDatabaseError getting all measurements for backup");
                hasErrors = true;
            }
            cursor.moveToNext();
        }
        // Only the cursor is closed here; the database stays open for the caller.
        cursor.close();
        return jsonMeasurements;
    }

    //================================================================================================
    // Return JSONArray with contents of notes
    //================================================================================================
    private JSONArray buildNoteArray(String picnoteId) {
        // Returns one object per note row of the picnote, with its text, url, audio path, position
        // and layer. An empty cursor yields an empty array, which the callers then leave out.
        JSONArray jsonNotes = new JSONArray();
        Cursor cursor = database.queryNotes(picnoteId);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                JSONObject noteObject = new JSONObject();
                noteObject.put("_id", cursor.getInt(cursor.getColumnIndex("_id")));
                noteObject.put("picnote_id", picnoteId);
                noteObject.put("title", cursor.getString(cursor.getColumnIndex("title")));
                noteObject.put("type", cursor.getInt(cursor.getColumnIndex("type")));
                noteObject.put("text", cursor.getString(cursor.getColumnIndex("text")));
                noteObject.put("url", cursor.getString(cursor.getColumnIndex("url")));
                noteObject.put("audio_path", cursor.getString(cursor.getColumnIndex("audio_path")));
                noteObject.put("x", cursor.getInt(cursor.getColumnIndex("x")));
                noteObject.put("y", cursor.getInt(cursor.getColumnIndex("y")));
                noteObject.put("layer_id", cursor.getString(cursor.getColumnIndex("layer_id")));
                noteObject.put("created", cursor.getLong(cursor.getColumnIndex("created")));
                noteObject.put("modified", cursor.getLong(cursor.getColumnIndex("modified")));
                jsonNotes.put(noteObject);
            } catch (JSONException e) {
                // A note that fails is logged with its picnote id and skipped.
                LogUtil.writeLog("BackupDatabaseError getting notes for picnoteId:" + picnoteId);
                hasErrors = true;
            }
            cursor.moveToNext();
        }
        cursor.close();
        return jsonNotes;
    }
}
