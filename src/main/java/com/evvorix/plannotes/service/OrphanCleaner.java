package com.evvorix.plannotes.service;

import android.database.Cursor;

import com.evvorix.plannotes.app.AppUtils;
import com.evvorix.plannotes.app.NoteDatabase;
import com.evvorix.plannotes.app.PlanNotesApp;

import java.io.File;
import java.io.IOException;

/**
 * Removes notes whose image file or folder is gone, and note directories with no database row. The
 * caller opens and closes the database.
 */
public final class OrphanCleaner {
	
	private final String tag="CleanHelper";
	private NoteDatabase database;
	private String storagePath;
	
	public OrphanCleaner(NoteDatabase db){
		this.database = db;
		storagePath = PlanNotesApp.getRootPath();
	}
	
	/**
	 * Scans the notes database and deletes any notes that are
	 * orphan.  This means a note is referring to a non-existing
	 * attachment or parent folder.
	 */
	public final void cleanNotes(){
		Cursor notes = database.queryPicnotes();
		notes.moveToFirst();
		while(!notes.isAfterLast()){
			// The directory is the id up to the first dot, so "abc.png" maps to root +
			// "abc/images/abc.png". An id without a dot uses the whole id.
			String pId = notes.getString(notes.getColumnIndex("picnote_id"));
			int endIndex = pId.indexOf(".");
			if(endIndex == -1){
				endIndex = pId.length();
			}
			File picnote = new File(storagePath+pId.substring(0, endIndex)+"/images/"+pId);
			if(!picnote.exists()){
				PlanNotesApp.deleteNote(database, pId);
			}else{
				//Check parent folder exist
				String folderId = notes.getString(notes.getColumnIndex("folder_id"));
				String parent_name = database.getFolderTitle(folderId);
				// A null folder title is taken to mean the parent folder no longer exists.
				if(parent_name == null){
					PlanNotesApp.deleteNote(database, pId);
				}
			}
			notes.moveToNext();
		}
		notes.close();
	}
	
	/**
	 * Scans the file system and deletes any note folders
	 * that have no matching note in the database, then
	 * clears the share folder.
	 */
	public final void cleanFiles(){
		//Search the folder
		File f = new File(storagePath);
		File[] files = f.listFiles();
		for(File file: files){
			if(file.isDirectory()){
				String name = file.getName();
				// These directories hold app data rather than notes, so they are never treated as
				// orphans.
				if(!name.equals("cache") && !name.equals("log")
						&& !name.equals("share") && !name.equals("temp")){
					StringBuilder sb = new StringBuilder(name);
					// The directory name plus ".png" rebuilds the note id that cleanNotes splits
					// apart.
					sb.append(".png");
					Cursor c = database.queryPicnote(sb.toString());
					if(c == null || c.getCount()==0){
						PlanNotesApp.deleteNote(database,sb.toString());
					}
					if(c != null){
						c.close();
					}
				}
			}
		}
		
		/*
		 * Clean all the temp attachments
		 */
		try {
			// Every entry in the share folder is removed, not only orphans.
			File shareFolder = new File(PlanNotesApp.getSharePath());
				File[] allshareFiles = shareFolder.listFiles();
				for(File file: allshareFiles){
					AppUtils.deleteRecursively(file);
				}
		
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
