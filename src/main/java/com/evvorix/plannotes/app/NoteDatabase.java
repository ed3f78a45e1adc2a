/*
 * Wraps the SQLite database built by PicNotesOpenHelper with insert, update, query and delete
 * calls for four tables: folders, picnotes, notes and measurements. Picnotes point to a folder
 * through folder_id, and notes and measurements point to a picnote through picnote_id. These links
 * are plain columns, so deleting a folder or picnote removes nothing else, and callers must delete
 * dependents themselves. open() must run before any other call, because every method uses the
 * database field it sets. Inserts return the new row id (-1 on failure), updates return the number
 * of rows changed, deletes return whether any row was removed, and returned cursors stay open
 * until the caller closes them.
 */
package com.evvorix.plannotes.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class NoteDatabase {

	private final Context context;
	private PicNotesOpenHelper openHelper;
	private SQLiteDatabase database;

	public NoteDatabase(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Creates the helper once and reuses it on later calls, while the database reference is
	 * refreshed on every call.
	 */
	public NoteDatabase open() {
		if (openHelper == null) {
			openHelper = new PicNotesOpenHelper(context);
		}
		database = openHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Closes the helper, and with it the database obtained through it. open() can be called again
	 * afterwards and reuses the same helper.
	 */
	public void close() {
		openHelper.close();
	}

	/**
	 * The one timestamp serves as folder_id and as both times, so folder ids follow creation
	 * order.
	 */
	public long insertFolder(String title, long timenow) {

		ContentValues values = new ContentValues();
		values.put("folder_id", timenow);
		values.put("title", title);
		values.put("created", timenow);
		values.put("modified", timenow);
		return database.insert("folders", null, values);
	}
	
	/**
	 * Inserts a folder with the given id, created and modified times
	 * @param id - the folder id or timestamp
	 * @param title - the folder title
	 */
	public long insertFolderWithId(long id, String title, long created, long modified) {

		ContentValues values = new ContentValues();
		values.put("folder_id", id);
		values.put("title", title);
		values.put("created", created); 
		values.put("modified", modified);
		return database.insert("folders", null, values);
	}
	
	/**
	 * Returns the title of the first matching row, or null when the count is zero.
	 */
	public String getFolderTitle(String folderId) {
		String title = null;
		Cursor c = database.query("folders", new String[] {"title"}, "folder_id=?", new String[] {folderId}, null, null, null);
		c.moveToFirst();
		if (c.getCount()>0){
			title = c.getString(c.getColumnIndex("title"));
		}
		c.close();
		return title;
	}

	/**
	 * Matches on folder_id, not _id, and returns 0 when no folder has that id.
	 */
	public long updateFolder(String folderId, String title, long modifiedTime) {

		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("modified", modifiedTime);
		return database.update("folders", values, "folder_id=?",
				new String[] { folderId });
	}	
	
	/**
	 * orderby goes straight into the ORDER BY clause, for example "modified desc", or null for the
	 * database's own order. Distinct is requested, but because _id is selected every row is
	 * already unique.
	 */
	public Cursor queryFolders(String orderby) {

		return database
				.query(true, "folders", new String[] { "_id",
						"folder_id", "title", "modified",
						"created" }, null, null, null, null, orderby,
						null);
	}
	
	/**
	 * Titles are not unique, so several rows can come back.
	 */
	public Cursor queryFoldersByTitle(String title){
		return database
		.query(true, "folders", new String[] { "_id",
				"folder_id", "title", "modified",
				"created" }, "title=?", new String[] {title}, null, null, null,
				null);
	}
		
	/**
	 * Get folder id from title
	 * @param folderTitle
	 * @return the folder id, or null if no folder has this title
	 */
	public String getFolderId(String folderTitle) {
		String folderId = null;
		Cursor c = database.query("folders", new String[] {"folder_id"}, "title=?", new String[] {folderTitle}, null, null, null);
		c.moveToFirst();
		if (c.getCount()>0){
			// When several folders share the title, the first row returned decides the id.
			folderId = c.getString(c.getColumnIndex("folder_id"));
		}
		c.close();
		return folderId;
	}

	/**
	 * Picnote ids are strings supplied by the caller.
	 */
	public long insertPicnote(String picnoteId, String title, String folderId,
			long timenow) {

		ContentValues values = new ContentValues();
		values.put("picnote_id", picnoteId);
		values.put("title", title);
		values.put("folder_id", folderId);
		values.put("created", timenow);
		values.put("modified", timenow);
		return database.insert("picnotes", null, values);
	}
	
	/**
	 * Inserts a picnote and sets the values for created and modified
	 */
	public long insertPicnoteWithTimes(String picnoteId, String title, String folderId,
			long created, long modified) {
		ContentValues values = new ContentValues();
		values.put("picnote_id", picnoteId);
		values.put("title", title);
		values.put("folder_id", folderId);
		values.put("created", created);
		values.put("modified", modified);
		return database.insert("picnotes", null, values);
	}

	/**
	 * Changes only the title and modified time. Moving to another folder goes through
	 * updatePicnoteFolder, which leaves modified untouched.
	 */
	public long updatePicnote(String picnoteId, String title, long modifiedTime) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("modified", modifiedTime);
		return database.update("picnotes", values, "picnote_id=?",
				new String[] { picnoteId });
	}
	
	public long updatePicnoteFolder(String picnoteId, String folderId) {
		ContentValues values = new ContentValues();
		values.put("folder_id", folderId);
		return database.update("picnotes", values, "picnote_id=?",
				new String[] { picnoteId });
	}

	/**
	 * All picnotes in every folder, most recently modified first.
	 */
	public Cursor queryPicnotes() {
		Cursor cur = database
				.query(true, "picnotes", new String[] { "_id", "picnote_id",
						"folder_id", "title", "modified", "created" }, null,
						null, null, null, "modified desc", null);

		return cur;
	}

	/**
	 * These rows leave out folder_id because the caller already supplies it.
	 */
	public Cursor queryPicnotesInFolder(String folderId) {
		Cursor cur = database.query(true, "picnotes", new String[] { "_id",
				"picnote_id", "title", "modified", "created" }, "folder_id=?",
				new String[] { folderId }, null, null, "modified desc", null);

		return cur;
	}
	
	/**
	 * order is a raw ORDER BY fragment, used the same way as in queryFolders.
	 */
	public Cursor queryPicnotesInFolderOrdered(String folderId, String order) {
		Cursor cur = database.query(true, "picnotes", new String[] { "_id",
				"picnote_id", "title", "modified", "created" }, "folder_id=?",
				new String[] { folderId }, null, null, order, null);

		return cur;
	}

	/**
	 * layer_id is not set, so it stays null for notes inserted here, unlike insertNoteOnLayer,
	 * which writes "1".
	 */
	public long insertNote(String picnoteId, String title, int type, String text,
			String url, String audioFileName, int x, int y, long timenow) {
		ContentValues values = new ContentValues();
		values.put("picnote_id", picnoteId);
		values.put("title", title);
		values.put("type", type);
		values.put("text", text);
		values.put("url", url);
		values.put("audio_path", audioFileName);
		values.put("x", x);
		values.put("y", y);
		values.put("created", timenow);
		values.put("modified", timenow);
		return database.insert("notes", null, values);
	}
	
	/**
	 * Inserts a note on layer "1" with the given created and modified times
	 */
	public long insertNoteOnLayer(String picnoteId, String title, int type, String text,
			String url, String audioFileName, int x, int y, long created, long modified) {
		ContentValues values = new ContentValues();
		values.put("picnote_id", picnoteId);
		values.put("title", title);
		values.put("type", type);
		values.put("text", text);
		values.put("url", url);
		values.put("audio_path", audioFileName);
		values.put("x", x);
		values.put("y", y);
		values.put("layer_id", "1");
		values.put("created", created);
		values.put("modified", modified);
		return database.insert("notes", null, values);
	}

	/**
	 * The row must match both _id and picnoteId, so an id belonging to another picnote updates
	 * nothing and 0 is returned. created and layer_id keep their stored values.
	 */
	public long updateNote(String noteId, String picnoteId, String title, int type, String text,
			String url, String audioFileName, int x, int y, long timenow) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("type", type);
		values.put("text", text);
		values.put("url", url);
		values.put("audio_path", audioFileName);
		values.put("x", x);
		values.put("y", y);
		values.put("modified", timenow);
		return database.update("notes", values, "_id=? AND picnote_id=?", new String[] {noteId, picnoteId});
	}

	public Cursor queryNotes(String picnoteId) {
		Cursor cur = database.query(true, "notes", new String[] { "_id",
				"type", "title", "text", "url", "audio_path", "x", "y", "layer_id", "created", 
		"modified"}, "picnote_id=?", new String[] { picnoteId }, null,
				null, null, null);

		return cur;
	}

	public Cursor queryPicnote(String picnoteId) {
		Cursor cur = database.query(true, "picnotes", new String[] { "_id",
				"picnote_id", "folder_id", "title", "modified", "created" },
				"picnote_id=?", new String[] { picnoteId }, null, null,
				null, null);

		return cur;
	}

	/**
	 * Removes every note of the picnote. It returns true only if at least one note existed, so
	 * false can also mean there were none.
	 */
	public boolean deleteNotes(String picnoteId) {
		
		return database.delete("notes", "picnote_id=?", new String[] { picnoteId }) > 0;
	}

	public boolean deletePicnote(String picnoteId) {
		return database.delete("picnotes", "picnote_id=?", new String[] { picnoteId }) > 0;
	}
	
	/**
	 * note_id is converted to text for the selection argument, and both ids must match.
	 */
	public boolean deleteNote(String picnoteId, int note_id) {
		return database.delete("notes", "picnote_id=? AND _id=?", new String[] { picnoteId,  String.valueOf(note_id)}) > 0;
	}
	
	public boolean deleteFolder(String folderId) {
		return database.delete("folders", "folder_id=?", new String[] { folderId }) > 0;
	}

	/**
	 * Points 1 and 2 mark the measured span and point 3 the angle. x4 and y4 are always stored as
	 * 0, and layer_id as "1".
	 */
	public long insertMeasurement(String picnoteId, String dimension, int type, String unit,
			int x1, int y1, int x2, int y2, int x3, int y3, int colour, long created, long modified) {
		
		ContentValues values = new ContentValues();
		values.put("picnote_id", picnoteId);
		values.put("type", type);
		values.put("dimension", dimension);
		values.put("unit", unit);
		
		//Two Points
		values.put("x1", x1);
		values.put("y1", y1);
		
		values.put("x2", x2);		
		values.put("y2", y2);
		
		//Angle
		values.put("x3", x3);
		values.put("y3", y3);
		
		//Unused columns
		values.put("x4", 0);
		values.put("y4", 0);
		
		values.put("colour", colour);
		values.put("layer_id", "1");
		values.put("created", created);
		values.put("modified", modified);
		
		return database.insert("measurements", null, values);
	}

	/**
	 * Overwrites unit with null and leaves type, layer_id and created as they were inserted. As in
	 * updateNote, both _id and picnoteId must match.
	 */
	public long updateMeasurement(String measurementId, String picnoteId, String dimension,
			int x1, int y1, int x2, int y2, int x3, int y3, int colour, long timenow) {
		
		ContentValues values = new ContentValues();
		values.put("picnote_id", picnoteId);
		values.put("dimension", dimension);
		values.put("unit", (String)null);
		
		//Two Points
		values.put("x1", x1);
		values.put("y1", y1);
		
		values.put("x2", x2);		
		values.put("y2", y2);
		
		//Angle
		values.put("x3", x3);
		values.put("y3", y3);
		
		//Unused columns
		values.put("x4", 0);
		values.put("y4", 0);
		
		values.put("colour", colour);
		values.put("modified", timenow);
		
		return database.update("measurements", values, "_id=? AND picnote_id=?", new String[] {measurementId, picnoteId});
	}	
	
	public boolean deleteMeasurement(String picnoteId, int id) {
		return database.delete("measurements", "picnote_id=? AND _id=?", new String[] { picnoteId,  String.valueOf(id)}) > 0;
	}
	
	public boolean deleteMeasurements(String picnoteId) {
		return database.delete("measurements", "picnote_id=?", new String[] { picnoteId }) > 0;
	}
	
	/**
	 * x4, y4 and picnote_id are not selected, so readers get only points 1 to 3 and the other
	 * listed columns.
	 */
	public Cursor queryMeasurements(String picnoteId){
		
		Cursor cur = database.query(true, "measurements", new String[] { "_id",
				"type", "dimension", "unit", "x1", "y1", "x2", "y2", "x3", "y3", "colour", 
		"layer_id", "created", "modified"}, "picnote_id=?", new String[] {picnoteId}, null, null, null, null);

		return cur;
		
	}
}
