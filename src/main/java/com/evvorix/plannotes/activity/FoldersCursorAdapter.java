package com.evvorix.plannotes.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.evvorix.plannotes.R;
import com.evvorix.plannotes.app.AppUtils;
import com.evvorix.plannotes.app.NoteDatabase;

import java.util.Hashtable;

/**
 * Custom Cursor Adapter that shows the title with its note count, the modified date
 * and the selection background for each folder list item.
 * @see SimpleCursorAdapter
 */
public final class FoldersCursorAdapter extends SimpleCursorAdapter {
	
	/** Logger tag */
	private final String logTag = "FoldersListAdapter";
	
	/** The database manager. */
	private NoteDatabase database;
	
	/**
	 * Read once in the constructor, so a date format change shows only in a new adapter.
	 */
	private String dateFormat;
	
	/**
	 * Note count per folder id, so each folder is queried only once for the life of this adapter.
	 * Counts are not refreshed after that, even if notes are added or removed.
	 */
	private Hashtable<Long, Integer> countCache = new Hashtable<Long, Integer>();
	
	/**
	 * Only the row whose folder_id string equals this value gets the selected background. The
	 * initial value matches no row.
	 */
	private String selectedFolderId = "";
	
	/**
	 * Instantiates a new folders cursor adapter.
	 *
	 * @param context the context
	 * @param planNotesDB the plan notes database
	 * @param cursor the folders cursor
	 * @param from the from mapping
	 * @param to the to mapping
	 */
	@SuppressWarnings("deprecation")
	public FoldersCursorAdapter(Context context, NoteDatabase planNotesDB, Cursor cursor, String[] from, int[] to) {
		super(context, R.layout.folders_item, cursor, from, to);
		database = planNotesDB;
		dateFormat = PreferenceManager.getDefaultSharedPreferences(context).
				getString("date_format", context.getString(R.string.default_date_format));
	}
	
	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		// Runs the default from/to binding first, so the title and date set below replace whatever
		// it put in those views.
		super.bindView(view, context, cursor);
		
		//TITLE

		String title = cursor.getString(cursor.getColumnIndex("title"));
		TextView titleview = (TextView) view.findViewById(R.id.title);
		long folderId = cursor.getLong(cursor.getColumnIndex("folder_id"));
		
		int count = 0;
		
		if (countCache.containsKey(folderId)) {
			count = countCache.get(folderId);
		} else {
			// The cursor is used only for its row count and is closed right away.
			Cursor notesCursor = database.queryPicnotesInFolder(String.valueOf(folderId));
			count = notesCursor.getCount();
			countCache.put(folderId, count);
			notesCursor.close();
		}
		
		//Append note count to title in different color
		int countStart = title.length();
		// For title "Work" with 3 notes this gives "Work (3)". The gray span covers indexes 4 to
		// 8, which is " (3)".
		String displayTitle = title + " (" + count + ")";
		Spannable span = new SpannableString(displayTitle);
		span.setSpan(new ForegroundColorSpan(Color.GRAY), countStart, displayTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleview.setText(span);
		
		//DATE
		
		long millisUpdated = cursor.getLong(cursor.getColumnIndex("modified"));
		TextView modifiedview = (TextView) view.findViewById(R.id.created);		
		String fileDate = AppUtils.formatDate(millisUpdated, dateFormat);
		modifiedview.setText(fileDate);	
		
		
		//BACKGROUND: Set color depending on selection
		
		String folders_id = cursor.getString(cursor.getColumnIndex("folder_id"));
		// The background is set in both branches because list rows are reused; a recycled row must
		// drop a stale selection.
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
		if (folders_id.equals(selectedFolderId)) {
			
			Drawable selected = context.getResources().getDrawable(R.drawable.list_selected);
        	layout.setBackgroundDrawable(selected);
		} else {
			layout.setBackgroundDrawable(null);
		}
	}
}
