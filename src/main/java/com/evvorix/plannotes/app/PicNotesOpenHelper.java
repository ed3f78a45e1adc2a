/*
 * Defines the schema of the app's single database, named "pic_notes" at version 1, which
 * NoteDatabase opens through this helper. onCreate runs only when the database does not yet exist.
 * It creates the picnotes, notes, folders and measurements tables and inserts one folder, so the
 * app starts with a folder to put picnotes in.
 */
package com.evvorix.plannotes.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

final class PicNotesOpenHelper extends SQLiteOpenHelper {

	PicNotesOpenHelper(Context ctx) {
		super(ctx, "pic_notes", null, 1);
		
		
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {

		String stmt = "CREATE TABLE picnotes (_id INTEGER PRIMARY KEY, picnote_id TEXT,title TEXT,folder_id TEXT,description TEXT,created INTEGER, modified INTEGER);";
		db.execSQL(stmt);

		stmt = "CREATE TABLE notes (_id INTEGER PRIMARY KEY, picnote_id TEXT, title TEXT, type INTEGER, text TEXT, "
				+ "url TEXT, audio_path TEXT, x INTEGER, y INTEGER, layer_id TEXT, created INTEGER, modified INTEGER);";
		db.execSQL(stmt);

		stmt = "CREATE TABLE folders (_id INTEGER PRIMARY KEY, folder_id INTEGER,title TEXT,description TEXT, created INTEGER, modified INTEGER);";
		db.execSQL(stmt);

		// insert a default folder to start with
		ContentValues values = new ContentValues();
		values.put("title", "Default Folder");
		// The current time serves as folder_id and as both timestamps, the same way insertFolder
		// stores them, so the seeded folder looks like any folder added later.
		long timenow= new Date().getTime(); 
		values.put("folder_id", timenow);
		values.put("created", timenow);
		values.put("modified",timenow);
		db.insert("folders", null, values);
		
		stmt = "CREATE TABLE measurements (_id INTEGER PRIMARY KEY, type INTEGER, picnote_id TEXT, dimension TEXT, unit TEXT, x1 INTEGER, " +
		"y1 INTEGER, x2 INTEGER, y2 INTEGER, x3 INTEGER, y3 INTEGER, x4 INTEGER, y4 INTEGER, colour INTEGER, layer_id TEXT, created INTEGER, modified INTEGER);";
		db.execSQL(stmt);
		
	}

	/**
	 * SQLiteOpenHelper calls this only when the version passed to super is higher than the stored
	 * one. While that version stays at 1, it is not called.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
