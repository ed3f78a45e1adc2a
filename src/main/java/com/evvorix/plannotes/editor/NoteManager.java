/*
 * Holds the notes (text, URL and audio) and measurements placed over an image, converts points
 * between view and content coordinates, and saves or loads them through NoteDatabase. Content
 * points are stored unzoomed: toScreenPoint scales them by zoom and baseScale and adds the bounds
 * origin plus the pan offset, and toContentPoint reverses this up to rounding. Selection and hit
 * tests go through visibleNotes and measures, and the hidden mode makes the list getters return
 * empty lists. Removed items that already have database ids are queued and deleted during
 * saveNewNote or updateNote. Those methods and the loaders open and close the database themselves,
 * so setDatabase must be called first.
 */
package com.evvorix.plannotes.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import com.evvorix.plannotes.R;
import com.evvorix.plannotes.app.AppUtils;
import com.evvorix.plannotes.app.NoteDatabase;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.model.AngleMeasure;
import com.evvorix.plannotes.model.AudioNote;
import com.evvorix.plannotes.model.LineMeasure;
import com.evvorix.plannotes.model.Measure;
import com.evvorix.plannotes.model.Note;
import com.evvorix.plannotes.model.TextNote;
import com.evvorix.plannotes.model.UrlNote;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class NoteManager {
	
	/**
	 * Display modes: hidden gives callers no notes or measures, icons draws each note's icon, and
	 * labels draws its label instead.
	 */
	private static final int MODE_HIDDEN = 0;
	private static final int MODE_ICONS = 1;
	private static final int MODE_LABELS = 2;
	
	private int mode = MODE_ICONS;
	/**
	 * Kept apart from mode; this class only stores and returns it.
	 */
	private int savedMode = mode;
	/**
	 * bounds holds where the last matrix maps the content origin and serves as the screen origin
	 * for conversions. previousBounds lets getVisibleNotes detect a move, and originalBounds keeps
	 * the unzoomed origin that zoomAt scales from.
	 */
	private RectF bounds = new RectF();
	private RectF previousBounds = new RectF();
	private RectF originalBounds;
	private PointF center;
	private float zoom = 1.0f;
	/**
	 * Second factor after zoom in both coordinate conversions.
	 */
	private float baseScale = 1.0f;
	private float viewWidth, viewHeight;
	private float offsetX, offsetY;
	private boolean modified = false;
	/**
	 * notes holds every note; visibleNotes is the subset used for hit tests, rebuilt from notes
	 * when bounds move.
	 */
	private ArrayList<Note> notes = new ArrayList<Note>();
	private ArrayList<Note> visibleNotes = new ArrayList<Note>();
	/**
	 * Database row ids of removed notes and measures, deleted from storage on the next save.
	 */
	private List<Integer> deletedNoteIds = new ArrayList<Integer>();
	private List<Integer> deletedMeasureIds = new ArrayList<Integer>();
	
	private ArrayList<Measure> measures = new ArrayList<Measure>();
	
	private Note selectedNote;
	private Measure selectedMeasure;
	
	private NoteDatabase database;
	private Context context;
	@SuppressWarnings("unused")
	private int pendingMode = 2;
	/**
	 * Id of the record being edited, set by saveNewNote and the loaders; saveMeasures writes under
	 * it.
	 */
	private String noteId;
	private String dateFormat;
	
	public NoteManager(Context context) {
		this.context = context;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		dateFormat = prefs.getString("date_format", 
				context.getString(R.string.default_date_format));
	}
	
	/**
	 * Adding to both lists makes a new note selectable before visibleNotes is next rebuilt.
	 */
	public final void addNote(Note note) {
		visibleNotes.add(note);
		notes.add(note);
	}
	
	/**
	 * Removes the given note from the manager.
	 * @param note the note to be deleted
	 */
	public final void removeNote(Note note) {
		int index = note.getIndex();
		// Index -1 marks a note never written to the database, so only stored notes are queued for
		// deletion.
		if(index != -1) {
			deletedNoteIds.add(index);
		}
		notes.remove(note);
		visibleNotes.remove(note);
	}
	
	public final void setViewWidth(float width) {
		viewWidth = width;
		// updateCenter reads originalBounds, so applyMatrix must run before either size setter.
		updateCenter();
	}
	
	public final void setViewHeight(float height) {
		viewHeight = height;
		updateCenter();
	}
	
	public final void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public final Note getSelectedNote() {
		return selectedNote;
	}

	public final void setDatabase(NoteDatabase database) {
		this.database = database;
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}
	
	public final int getSavedMode() {
		return savedMode;
	}
	
	public final void setSavedMode(int savedMode) {
		this.savedMode = savedMode;
	}
	
	/**
	 * Example with zoom 2, baseScale 1, bounds.left 10 and offsetX 5: a view x of 55 gives (55 -
	 * 15) / 2 = 20 in content units.
	 */
	public final PointF toContentPoint(float viewX, float viewY) {
		float x = viewX - bounds.left - offsetX;
		float y = viewY - bounds.top - offsetY;
		float xScaled = Math.round(x / zoom) / baseScale;
		float yScaled = Math.round(y / zoom) / baseScale;
		return new PointF(xScaled, yScaled);
	}
	
	/**
	 * Inverse of toContentPoint: a content x of 20 with zoom 2, baseScale 1, bounds.left 10 and
	 * offsetX 5 lands at 40 + 15 = 55.
	 */
	private PointF toScreenPoint(float contentX, float contentY) {
		float xScaled = Math.round(contentX * zoom) * baseScale;
		float yScaled = Math.round(contentY * zoom) * baseScale;
		return new PointF(xScaled + bounds.left + offsetX, 
				yScaled + bounds.top + offsetY);
	}
	
	/**
	 * Mapping an empty RectF yields the image of the origin, so bounds and originalBounds both
	 * start as that point; the old bounds are kept for change detection.
	 */
	public final void applyMatrix(Matrix matrix) {
		previousBounds.set(bounds);
		bounds = new RectF();
		matrix.mapRect(bounds);
		originalBounds = new RectF();
		matrix.mapRect(originalBounds);
	}
	
	public final void snapshotNotes() {
		// A shallow copy: every note becomes visible, and later edits to notes do not change this
		// list, though the note objects are shared.
		visibleNotes = (ArrayList<Note>)notes.clone();
	}
	
	public final ArrayList<Note> getVisibleNotes() {
		ArrayList<Note> hidden = new ArrayList<Note>();
		// The list is rebuilt only when bounds differ from those before the last applyMatrix;
		// otherwise the previous list is returned as is.
		if(previousBounds.left != bounds.left 
				|| previousBounds.right != bounds.right
				|| previousBounds.top != bounds.top
				|| previousBounds.bottom != bounds.bottom) {
            visibleNotes.clear();
            for(Note note : notes) {
                PointF noteLocation = toScreenPoint(
                        note.getOffsetX(), note.getOffsetY());
                // Only points strictly inside the view count; with viewWidth 800, a note at screen
                // x 0 or 800 is left out.
                if(noteLocation.x > 0 && noteLocation.x < viewWidth &&
                        noteLocation.y > 0 && noteLocation.y < viewHeight)
                visibleNotes.add(note);
            }
		}
		return mode != MODE_HIDDEN ? visibleNotes : hidden;
	}
	
	/**
	 * Clears any earlier selection, then picks the first visible note whose hitTest passes;
	 * returns null when none hits or when notes are hidden.
	 */
	public final Note selectNoteAt(PointF point) {
		clearSelection();
		if(mode != MODE_HIDDEN) {
			for(Note note : visibleNotes) {
				if(note.hitTest(point.x, point.y)) {
					selectedNote = note;
					break;
				}
			}
		}
		return selectedNote;
	}
	
	/**
	 * Resets the pressed or highlighted state on the old selection so it draws as unselected.
	 */
	public final void clearSelection() {
		if(selectedNote != null) {
			selectedNote.clearPressed();
			selectedNote = null;
		}
		if(selectedMeasure != null) {
			selectedMeasure.setSelected(false);
			selectedMeasure.setHighlighted(false);
			selectedMeasure.setTouchedEnd(0);
			selectedMeasure = null;
		}
	}
	
	/**
	 * Creates a new record: copies the image under a fresh timestamp, inserts the picnote, then
	 * inserts every note and stores each returned row id as its index. Returns the copied image
	 * path, or null if the copy failed, in which case nothing is written to the database.
	 */
	public final String saveNewNote(String image, String title, String folderId) {
		int timeStamp = PlanNotesApp.currentTimeStamp();
		noteId = String.valueOf(timeStamp);
		PlanNotesApp.createNoteFolders(timeStamp);
		String directory = PlanNotesApp.getAudioPath(timeStamp);
		String newPath = copyImageFile(image, timeStamp);
		if(newPath == null) {
			return null;
		}
		// The record id becomes the copied file's name, replacing the raw timestamp set above.
		noteId = AppUtils.getFileName(newPath);
		database.open();
		database.insertPicnote(noteId, title, folderId, new Date().getTime());
		for(Note note : notes) {
            String audioPath = "";
            String url = "";
            String text = "";
            // Type codes are 1 text, 2 URL and 3 audio; only the column for the note's type gets
            // its value, and the others stay empty strings.
            switch(note.getType()) {
                case 1:             // text
                    text = (String) note.getValue();
                    break;
                case 2:             // url
                    url = (String) note.getValue();
                    break;
                case 3:             // audio
                    String file = (String) note.getValue();
                    audioPath = directory + AppUtils.getFileName(file);
                    // The audio file is moved into this record's audio folder, and the note's
                    // value is repointed so later saves see the new path.
                    AppUtils.renameFile(file, audioPath);
                    note.setValue(audioPath);
                    break;
            }
			long id = database.insertNote(noteId,
					note.getText(),
					note.getType(),
					text,
					url,
					audioPath,
					(int)note.getOffsetX(),
					(int)note.getOffsetY(),
					new Date().getTime());
			note.setIndex((int)id);
		}
		// saveMeasures uses the noteId field, which was assigned just above.
		saveMeasures();
		deleteRemovedMeasures(noteId);
		database.close();
		return newPath;
	}

	/**
	 * Saves edits to an existing record whose id is the image file name. The audio folder comes
	 * from that id's base name parsed as an int, so it must be numeric. Queued deletions run after
	 * the notes are written, and the picnote's title and modified time are updated last.
	 */
	public final void updateNote(String imagePath, String title) {
		String picnoteId = AppUtils.getFileName(imagePath);
		String directory = PlanNotesApp.getAudioPath(
				Integer.parseInt(AppUtils.getBaseName(picnoteId)));
		String tempDirectory = PlanNotesApp.getTempPath();
		database.open();
		for(Note note : notes) {
			String audioPath = "";		
			String text = "";
			String url = "";
			switch(note.getType()) {
				case 1:             // text
					text = (String) note.getValue();
					break;
				case 3:             // audio
					String value = (String) note.getValue();
					// recordings still in the temporary folder are moved next to the note
					if(value.startsWith(tempDirectory)) {
						audioPath = directory + AppUtils.getFileName(value);
						AppUtils.renameFile(value, audioPath);
						note.setValue(audioPath);
					} else {
						audioPath = value;
					}
					break;
				case 2:             // url
					url = (String) note.getValue();
					break; 
			}
			// New notes keep their own timestamp, while updated rows are stamped with the current
			// time.
			if(note.getIndex() == -1) {
				long id = database.insertNote(picnoteId,
						note.getText(),
						note.getType(),
						text,
						url,
						audioPath,
						(int)note.getOffsetX(),
						(int)note.getOffsetY(),
						note.getTimestamp());
				note.setIndex((int)id);
			} else {
				database.updateNote(Integer.toString(note.getIndex()), 
				picnoteId,
				note.getText(),
				note.getType(),
				text,
				url,
				audioPath,
                (int)note.getOffsetX(),
                (int)note.getOffsetY(),
                new Date().getTime());
			}
		}
		for(int id : deletedNoteIds) {
			database.deleteNote(picnoteId, id);
		}
		saveMeasures();
		deleteRemovedMeasures(picnoteId);
		database.updatePicnote(picnoteId, title, new Date().getTime());
		database.close();
	}
	
	/**
	 * Inserts measures with id -1 and stores the new row id on them; the others are updated in
	 * place. The database must already be open.
	 */
	private void saveMeasures() {
        for (Measure measure : measures) {
            if (measure.getId() == -1) {
                long id = database.insertMeasurement(noteId,
                        measure.getLabel(),
                        measure.getType(),
                        null,
                        measure.getFirstX(),
                        measure.getFirstY(),
                        measure.getSecondX(),
                        measure.getSecondY(),
                        measure.getThirdX(),
                        measure.getThirdY(),
                        measure.getLineColor(),
                        new Date().getTime(),
                        new Date().getTime());
                measure.setId((int) id);
            } else {
                database.updateMeasurement(Integer.toString(measure.getId()),
                        noteId,
                        measure.getLabel(),
                        measure.getFirstX(),
                        measure.getFirstY(),
                        measure.getSecondX(),
                        measure.getSecondY(),
                        measure.getThirdX(),
                        measure.getThirdY(),
                        measure.getLineColor(),
                        new Date().getTime());
            }
        }
	}
	
	private void deleteRemovedMeasures(String noteId) {
		for(int id : deletedMeasureIds) {
			database.deleteMeasurement(noteId, id);
		}
	}
	
	/**
	 * Copies the file with channels, creating the destination first if absent. Both channels are
	 * closed in finally even if the transfer throws, and any IOException makes the method return
	 * null.
	 */
	private static String copyImageFile(String source, int timeStamp) {
		FileChannel src = null;
		FileChannel dest = null;
		String destination = PlanNotesApp.getImagePath(timeStamp);
		File sourceFile = new File(source);
		File destinationFile = new File(destination);
		try {
			if (!destinationFile.exists()) {
				destinationFile.createNewFile();
			}
			try {
				src = new FileInputStream(sourceFile).getChannel();
				dest = new FileOutputStream(destinationFile).getChannel();
				dest.transferFrom(src, 0, src.size());
			} finally {
				if (src != null) 
					src.close();
				if (dest != null) 
					dest.close();
			}
		} catch (IOException ex) {
			return null;
		}
		return destination;
	}

	/**
	 * Reads every note row for noteId and builds a TextNote, UrlNote or AudioNote from the type
	 * code, with matching normal and selected icons. Each note is added to both lists through
	 * addNote.
	 */
	public final void loadNotes(String noteId) {
		BitmapDrawable badgeDrawable = null;
		BitmapDrawable selectedBadgeDrawable = null;
		this.noteId = noteId;
		database.open();
		Cursor c = database.queryNotes(noteId);
		c.moveToFirst();
		Note note = null;
		while(!c.isAfterLast()) {
			int type = c.getInt(c.getColumnIndex("type"));
			switch(type) {
				case 1:
					note = new TextNote();
					note.setValue(c.getString(c.getColumnIndex("text")));
					badgeDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.pin_t);
					selectedBadgeDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.pin_t_selected);
					break;
				case 2:
					note = new UrlNote();
					note.setValue(c.getString(c.getColumnIndex("url")));
					badgeDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.pin_u);
					selectedBadgeDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.pin_u_selected);
					break;
				case 3:
					note = new AudioNote();
					note.setValue(c.getString(c.getColumnIndex("audio_path")));
					badgeDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.pin_a);
					selectedBadgeDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.pin_a_selected);
					break;
				default:
					badgeDrawable = null;
					selectedBadgeDrawable = null;
					break;
			}
			note.setIndex(c.getInt(c.getColumnIndex("_id")));
			note.setText(c.getString(c.getColumnIndex("title")));
			// The modified time is shown in the date format read from preferences in the
			// constructor.
			note.setDateText(AppUtils.formatDate(c.getLong(c.getColumnIndex("modified")), dateFormat));
			note.setOffsetX(c.getInt(c.getColumnIndex("x")));
			note.setOffsetY(c.getInt(c.getColumnIndex("y")));
			note.setIcon(badgeDrawable.getBitmap());
			note.setSelectedIcon(selectedBadgeDrawable.getBitmap());
			note.ensureIcon();
			addNote(note);
			c.moveToNext();
		}
		c.close();
		database.close();
	}
	
	public final void deleteSelectedNote() {
		if(selectedNote != null) {
			// Queues the note's id if it is stored, then clearSelection resets its pressed state
			// and drops the reference.
			removeNote(selectedNote);
			clearSelection();
		}
	}
	
	/**
	 * The content point is converted to the screen before drawing, and updateBounds receives the
	 * same mode and point after drawing.
	 */
	public final void drawNote(Canvas canvas, Note note) {
		PointF viewPoint = toScreenPoint(note.getOffsetX(), note.getOffsetY());
		if(mode == MODE_LABELS) {
			note.drawLabel(canvas, viewPoint);
		} else {
			note.drawIcon(canvas, viewPoint);
		}
		note.updateBounds(mode, viewPoint);
	}
	
	public final String getNoteId() {
		return noteId;
	}
	
	/**
	 * Nulls the database, both note lists and the selection; measures and queued ids are kept.
	 */
	public final void clear() {
		database = null;
		notes = null;
		visibleNotes = null;
		selectedNote = null;
	}
	
	public final void setModified(boolean value) {
		modified = value;
	}
	
	public final boolean isModified() {
		return modified;
	}
	
	public final void setBaseScale(float scale) {
		baseScale = scale;
	}

	public final ArrayList<Measure> getMeasures() {
		// In hidden mode a fresh empty list is returned, so callers cannot modify the stored
		// measures through it.
		return mode != MODE_HIDDEN ? measures : new ArrayList<Measure>();
	}
	
	public final void addMeasure(Measure measure) {
		measures.add(measure);
	}
	
	public final void drawMeasure(Canvas canvas, Measure measure) {
		// Type 1 draws within a rect spanning the two screen points as given, so left can exceed
		// right. Type 2 passes three points, and any other type draws nothing.
		if(measure.getType() == 1) {
			PointF first = measure.getFirstPoint();
			PointF second = measure.getSecondPoint();
			PointF start = toScreenPoint(first.x, first.y);
			PointF end = toScreenPoint(second.x, second.y);
			measure.drawInBounds(canvas, new RectF(start.x, start.y, end.x, end.y));
		} else if(measure.getType() == 2) {
			PointF first = measure.getFirstPoint();
			PointF second = measure.getSecondPoint();
			PointF third = measure.getThirdPoint();
			PointF start = toScreenPoint(first.x, first.y);
			PointF end = toScreenPoint(second.x, second.y);
			PointF extra = toScreenPoint(third.x, third.y);
			measure.drawShape(canvas, start, end, extra);
		}
	}
	
	private void updateCenter() {
		// The view's midpoint shifted by the original mapped origin.
		float x = viewWidth / 2 + originalBounds.left;
		float y = viewHeight / 2 + originalBounds.top;
		center = new PointF(x, y);
	}

	public final Measure selectMeasureAt(PointF point) {
		clearSelection();
		if(mode != MODE_HIDDEN) {
			for (Measure measure : measures) {
				// isNear gets the raw view point, while the touch point stored on the measure is
				// converted to content coordinates.
				if(measure.isNear(new PointF(point.x, point.y))) {
					PointF click = toContentPoint(point.x, point.y);
					measure.setTouchPoint(click);
					selectedMeasure = measure;
					break;
				}
			}
		}
		return selectedMeasure;
	}

	public final Measure getSelectedMeasure() {
		return selectedMeasure;
	}
	
	public final void deleteSelectedMeasure() {
		if(selectedMeasure != null) {
			Measure measure = selectedMeasure;
			// Id -1 means the measure was never stored, so only stored measures are queued for
			// deletion.
			int index = measure.getId();
			if(index != -1) {
				deletedMeasureIds.add(index);
			}
			measures.remove(measure);
			clearSelection();
		}
	}

	/**
	 * Reads every measurement row for noteId: type 1 builds a LineMeasure from two points, and
	 * type 2 builds an AngleMeasure that adds a third point. Coordinates are read as ints.
	 */
	public final void loadMeasures(String noteId) {
		this.noteId = noteId;
		database.open();
		Cursor c = database.queryMeasurements(noteId);
		c.moveToFirst();
		Measure measure = null;
		while(!c.isAfterLast()) {
			int type = c.getInt(c.getColumnIndex("type"));
			PointF firstPoint = new PointF(c.getInt(c.getColumnIndex("x1")), 
					c.getInt(c.getColumnIndex("y1")));
			PointF secondPoint = new PointF(c.getInt(c.getColumnIndex("x2")), 
					c.getInt(c.getColumnIndex("y2")));
			switch(type) {
				case 1:
					measure = new LineMeasure(firstPoint, secondPoint);
					break;
				case 2:
					PointF thirdPoint = new PointF(c.getInt(c.getColumnIndex("x3")), 
							c.getInt(c.getColumnIndex("y3")));
					measure = new AngleMeasure(firstPoint, secondPoint, thirdPoint);
			}
			measure.setId(c.getInt(c.getColumnIndex("_id")));
			measure.setLabel(c.getString(c.getColumnIndex("dimension")));
			measure.setLineColor(c.getInt(c.getColumnIndex("colour")));
			addMeasure(measure);
			c.moveToNext();
		}
		c.close();
		database.close();
	}
	
	/**
	 * Counts all notes, including those outside the view, plus all measures, whatever the mode.
	 */
	public final int getTotalCount() {
		int total = notes.size();
		total += measures.size();
		return total;
	}

	/**
	 * Scales the bounds origin about the focus point so that point stays fixed on screen. With
	 * originalBounds.left 100, focusX 300 and zoom 2, the distance 200 becomes 400, so bounds.left
	 * = 300 - 400 = -100. The locals shadow the pan fields, which stay unchanged.
	 */
	public final void zoomAt(float zoom, float focusX, float focusY) {
		float offsetX = focusX - originalBounds.left;
		float offsetY = focusY - originalBounds.top;
		bounds.left = focusX - (offsetX * zoom);
		bounds.top = focusY - (offsetY * zoom);
	}

	/**
	 * Pan offset added after the bounds origin in both conversions.
	 */
	public final void setOffset(float x, float y) {
		offsetX = x;
		offsetY = y;
	}
	
	public final RectF getBounds() {
		return bounds;
	}
}
