/*
 * Background service that runs only the orphan cleanup: it opens the note database, removes orphan
 * notes, then removes orphan folders and share files, and closes the database.
 */
package com.evvorix.plannotes.service;

import android.app.IntentService;
import android.content.Intent;

import com.evvorix.plannotes.app.NoteDatabase;

/**
 * Clean the orphan notes and attachments.
 */
public class CleanService extends IntentService{

	public CleanService() {
		super("CleanService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		NoteDatabase db = new NoteDatabase(getApplicationContext());
		db.open();
		OrphanCleaner cleaner = new OrphanCleaner(db);
		cleaner.cleanNotes();
		cleaner.cleanFiles();
		db.close();
	}
}
