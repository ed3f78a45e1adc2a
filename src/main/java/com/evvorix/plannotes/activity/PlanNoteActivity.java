/*
 * Runs the screen for one plan image with its pinned notes and measures, where the user adds,
 * views, edits, deletes and saves them. onCreate decodes the image. For a stored plan it also
 * loads the notes, measures and title into a NoteManager, which the PlanNotesView draws and which
 * tracks whether anything changed. An integer mode on the view is set by menu items, image taps
 * and the editor, and it decides what save, close, delete and onResume do; UiController is given a
 * matching state number for each. The plan itself is stored through saveNoteState, which creates
 * the record on the first save and only updates it afterwards. Confirmation dialogs are built in
 * showAppDialog, and their listeners report back through the public on...Confirmed methods.
 */
package com.evvorix.plannotes.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.evvorix.plannotes.R;
import com.evvorix.plannotes.app.AppUtils;
import com.evvorix.plannotes.app.LicenseUtils;
import com.evvorix.plannotes.app.NoteDatabase;
import com.evvorix.plannotes.app.PlanNotesApp;
import com.evvorix.plannotes.editor.AudioPlayer;
import com.evvorix.plannotes.editor.AudioRecorder;
import com.evvorix.plannotes.editor.NoteManager;
import com.evvorix.plannotes.editor.UiController;
import com.evvorix.plannotes.model.AudioNote;
import com.evvorix.plannotes.model.Measure;
import com.evvorix.plannotes.model.Note;
import com.evvorix.plannotes.model.TextNote;
import com.evvorix.plannotes.model.UrlNote;
import com.evvorix.plannotes.view.DeleteNoteConfirmListener;
import com.evvorix.plannotes.view.ActivityCloseDialogListener;
import com.evvorix.plannotes.view.ActivityDialogViewListener;
import com.evvorix.plannotes.view.DeleteMeasureConfirmListener;
import com.evvorix.plannotes.view.DeletePlanNoteConfirmListener;
import com.evvorix.plannotes.view.ClosePlanNoteConfirmListener;
import com.evvorix.plannotes.view.CloseEditorConfirmListener;
import com.evvorix.plannotes.view.DialogActionCallback;
import com.evvorix.plannotes.view.DialogActionClickListener;
import com.evvorix.plannotes.view.DialogView;
import com.evvorix.plannotes.view.ErrorWebViewClient;
import com.evvorix.plannotes.view.FolderDialogView;
import com.evvorix.plannotes.view.NoteDialogClickListener;
import com.evvorix.plannotes.view.PlanNotesView;
import com.evvorix.plannotes.view.ProgressChromeClient;

import java.util.Date;

/**
 * The activity is also the DialogActionCallback for its dialogs. Several fields are
 * package-private so the listener, task and thread objects it creates with this can read and
 * change them.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class PlanNoteActivity extends BaseActivity implements DialogActionCallback {

	private final String logTag = "PicNoteActivity";
	
	/**
	 * Free-use cap compared against picNoteControl.getTotalCount(). When unlicensed, a count of 5
	 * or more makes both add menu items show the purchase dialog instead of entering their add
	 * mode; for example, with 5 items on the plan the sixth add is refused.
	 */
	private final int maxFreeNotes = 5;
	private final String adClickedKey = "AdClicked";

	/**
	 * Path of the plan image. It is set from the launching intent in onCreate and replaced by the
	 * path saveNewNote returns the first time a new plan is stored.
	 */
	private String filePath = "";
	private final int radioTextMode = 0x00;
	private final int radioUrlMode = 0x01;
	private TextView displayTitle;

	/**
	 * Folder taken from the launching intent; it may be null, in which case openGallery sends no
	 * folder extra.
	 */
	private String folderId;
	/**
	 * Resource id of the checked note-type radio button; save() switches on it to decide which
	 * kind of note to build or convert to.
	 */
	private int selectedTypeId;

	TextView recordTimer;
	private TextView displayDate;
	private TextView displayContent;

	/**
	 * The database is opened and closed around each use. The folder picker is the exception: it
	 * leaves the database open until onFolderDialogClosed.
	 */
	NoteDatabase database;

	private LinearLayout textLayout;

	private LinearLayout urlLayout;
	private EditText titleEdit;
	private EditText textEdit;
	private EditText urlEdit;
	private EditText dimensionEdit;

	private WebView webView;
	private LinearLayout audioLayout;

	/**
	 * Note editor form, inflated once in onCreate; its fields are looked up from it and the whole
	 * view is handed to UiController.
	 */
	private View noteView;
	ImageButton mediaPlayButton;
	Drawable playIcon;
	private Drawable pauseIcon;
	private Drawable recordIcon;
	private TextView mediaTime;
	private SeekBar mediaBar;
	private String dateFormat;
	/**
	 * Created for each audio note opened in onImageClicked and released before another item is
	 * handled, so it is null until the first audio note is tapped.
	 */
	private AudioPlayer audioPlayer;

	/**
	 * Created each time the editor opens (startNewNote, edit) and dropped by clearEditor; save()
	 * reads its output path when building an audio note.
	 */
	AudioRecorder audioRecorder;
	NoteManager picNoteControl;
	PlanNotesView planNotesView;
	Context appContext;
	private UiController uiController;
	private Menu optionsMenu;

	AdView adView;
	PopupWindow adPopup;

	/**
	 * 0 while the plan has never been stored, 1 once it exists in the database. saveNoteState,
	 * showTitleDialog and the close dialog all branch on it.
	 */
	private int isSavedNote = 0;
	/**
	 * True when the next press of the record button starts recording. record() flips it, and
	 * onPause sets it back to true after stopping a recording.
	 */
	private boolean recordingPaused = true;
	Handler handler = new Handler();
	/**
	 * Seconds shown by the record timer; updateRecordTimer displays the current value and then
	 * increments it.
	 */
	int recordSeconds = 0;
	Runnable timerTask = new PlanNoteRefreshTask(this);

	private Bitmap bitmap = null;
	private String noteTitle = "";
	
	private boolean isLicensed = false;
	/**
	 * Saved to and restored from the instance state bundle, and checked together with the license
	 * before the ad popup is built.
	 */
	boolean adClicked = false;
	
	/**
	 * Ids passed to showAppDialog, each choosing the title, message and buttons of the shared
	 * dialog layout.
	 */
	private static final int DIALOG_DELETE_NOTE = 1;
	private static final int DIALOG_DELETE_PIC = 2;
	private static final int DIALOG_CLOSE_PIC = 3;
	private static final int DIALOG_CLOSE_NOTE = 4;
	private static final int DIALOG_DELETE_MEASURE = 6;
	private static final int DIALOG_CLOSE_MEASURE = 7;
	private static final int DIALOG_SAVE_FIRST = 8;
	private static final int DIALOG_DRM_MAX_NOTES = 9;
	private static final int DIALOG_LICENSE = 10;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.plannote);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		appContext = getApplicationContext();
		
		// One database helper serves the whole activity and is also given to the NoteManager, so
		// both work through the same object.
		database = new NoteDatabase(appContext);
		isLicensed = LicenseUtils.isLicensed(appContext);
		folderId = getIntent().getStringExtra(getString(R.string.key_folder_id));
		// Open type 1 starts a new plan from the image at the given path, and 2 reopens a stored
		// plan. Any other value skips both branches, so no image is decoded and picNoteControl
		// stays unset.
		int requestMode = getIntent().getIntExtra(getString(R.string.key_open_type), 0);

		planNotesView = (PlanNotesView) findViewById(R.id.image);
		displayTitle = (TextView) findViewById(R.id.display_title);
		displayDate = (TextView) findViewById(R.id.display_date);
		displayContent = (TextView) findViewById(R.id.display_content);

		webView = (WebView) findViewById(R.id.web_view);
		// JavaScript is enabled so pages opened from URL notes can run their scripts. Load errors
		// go to ErrorWebViewClient and loading progress to ProgressChromeClient.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ErrorWebViewClient(this));
		webView.setWebChromeClient(new ProgressChromeClient(this, webView));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Date pattern used by AppUtils.formatDate when stamping new notes; the resource default
		// is used when the preference has never been set.
		dateFormat = prefs.getString("date_format", getString(R.string.default_date_format));

		playIcon = getResources().getDrawable(R.drawable.ic_media_play);
		pauseIcon = getResources().getDrawable(R.drawable.ic_media_pause);
		recordIcon = getResources().getDrawable(R.drawable.ic_media_record);

		String filepath = getIntent().getStringExtra(getString(R.string.key_filepath));

		switch (requestMode)
		{

			// New plan: nothing is stored yet, so isSavedNote stays 0, and the title dialog opens
			// as soon as the image is shown.
			case 1:
				isSavedNote = 0;  // Set the state
					
				// A missing path extra becomes an empty string, so the decode call is never passed
				// null.
				if (filepath == null) {
					filepath = "";
				}
	
				try
				{
					// Decodes at a 1080 limit first. On OutOfMemoryError the code asks for garbage
					// collection, waits one second and retries at 480. A second failure is not
					// caught here.
					bitmap = AppUtils.decodeSampledBitmap(filepath, 1080);
				}
				catch (OutOfMemoryError oom) {
					System.gc();
					// probably out of memory, try lower res
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					bitmap = AppUtils.decodeSampledBitmap(filepath, 480);
				}

				filePath = filepath;
		
				planNotesView.setImageBitmap(bitmap);
				
				if (picNoteControl == null) {
					picNoteControl = new NoteManager(appContext);
					picNoteControl.setDatabase(database);
					
					// Mark notes as modified so image will be saved
					picNoteControl.setModified(true);
				}
				planNotesView.setPicNoteControl(picNoteControl);
	
				// Show the input dialog
				showTitleDialog();
				
				break;
			
			// Existing plan: the image is decoded the same way, then notes, measures and title are
			// loaded under an id taken from the image file name.
			case 2:
				if (filepath == null) {
					filepath = "";
				}
	
				try
				{
					bitmap = AppUtils.decodeSampledBitmap(filepath, 1080);
				}
				catch (OutOfMemoryError oom) {
					System.gc();
					// probably out of memory, try lower res
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					bitmap = AppUtils.decodeSampledBitmap(filepath, 480);
				}

				filePath = filepath;
		
				planNotesView.setImageBitmap(bitmap);
		
				if (picNoteControl == null) {
					picNoteControl = new NoteManager(appContext);
					picNoteControl.setDatabase(database);
				}
				// Load the notes for the image file name
				String noteId = AppUtils.getFileName(filepath);
				picNoteControl.loadNotes(noteId);
				planNotesView.setPicNoteControl(picNoteControl);
	
				// Load the measures if any
				picNoteControl.loadMeasures(noteId);
				
				// The database is opened only for the title lookup: the title column is read from
				// the first row, then the cursor and the database are both closed.
				database.open();
				Cursor noteCursor = database.queryPicnote(noteId);
				noteCursor.moveToFirst();
	
				// Set the title
				noteTitle = noteCursor.getString(noteCursor.getColumnIndex("title"));
				// setActionBarTitle shows "No Title" when the stored title is null or empty.
				setActionBarTitle(noteTitle);
	
				// Close
				noteCursor.close();
				database.close();

				// The plan is marked stored after loading, so every later plan save goes through
				// updateNote instead of creating a new record.
				isSavedNote = 1;  // Set the state
				
				break;
		}

		// Events from the view reach this activity through a PlanNoteCallback that holds a
		// reference to it.
		planNotesView.setObserver(new PlanNoteCallback(this));

		uiController = new UiController(this);
		planNotesView.setUiController(uiController);
		LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The editor form is inflated without a parent; UiController receives it below through
		// setNoteView.
		noteView = inflater.inflate(R.layout.note, null);

		// Initialize fields
		titleEdit = (EditText) noteView.findViewById(R.id.title);
		textEdit = (EditText) noteView.findViewById(R.id.textData);
		urlEdit = (EditText) noteView.findViewById(R.id.url);
		dimensionEdit = (EditText) noteView.findViewById(R.id.dimension);
		// The numeric raw input class makes the keyboard offer digits for measure labels, while
		// onDimensionAdd can still append any button text.
		dimensionEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		
		textLayout = (LinearLayout) noteView.findViewById(R.id.textLayout);
		urlLayout = (LinearLayout) noteView.findViewById(R.id.urlLayout);
		audioLayout = (LinearLayout) noteView.findViewById(R.id.audioLayout);

		recordTimer = (TextView) noteView.findViewById(R.id.record_timer);

		// Set the initial state
		selectedTypeId = R.id.radio_text;

		ImageButton recordButton = (ImageButton) noteView.findViewById(R.id.record);
		recordButton.setOnClickListener(new RecordClickListener(this));

		// Set the listeners
		RadioButton textRadio = (RadioButton) noteView.findViewById(R.id.radio_text);
		// All three type radios share one listener class, and onRadioButtonClicked tells them
		// apart by view id.
		textRadio.setOnClickListener(new PlanNoteRadioClickListener(this));

		RadioButton radio = (RadioButton) noteView.findViewById(R.id.radio_url);
		radio.setOnClickListener(new PlanNoteRadioClickListener(this));

		radio = (RadioButton) noteView.findViewById(R.id.radio_audio);
		radio.setOnClickListener(new PlanNoteRadioClickListener(this));

		uiController.setNoteView(noteView);

		mediaPlayButton = (ImageButton) findViewById(R.id.media_play);
		mediaTime = (TextView) findViewById(R.id.media_time);
		mediaBar = (SeekBar) findViewById(R.id.media_bar);
		
		// Ad setup runs only when the app is unlicensed and no ad click has been recorded. The
		// popup is built here but is not shown in onCreate.
		if (!LicenseUtils.isLicensed(appContext) && !adClicked) {
			adView = new AdView(this, AdSize.c, "YOUR_AD_UNIT_ID");
			adView.setAdListener(new PlanNoteAdListener(this));
			// The ad view fills the inflated ad layout and is centered in it.
			RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);

			adView.loadAd(new AdRequest());
			
			LayoutInflater adInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			RelativeLayout adRootView = (RelativeLayout) adInflater.inflate(R.layout.ad, null, false);
			adRootView.addView(adView, relativeParams);
			
			Point size = new Point();
			final int adViewWidth;
			final int adViewHeight;
			WindowManager wm = getWindowManager();
			// API 13 and later read the display size through Display.getSize, and older versions
			// use getWidth and getHeight. Either way, the popup gets the full display size.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				wm.getDefaultDisplay().getSize(size);
				adViewWidth = size.x;
                adViewHeight = size.y;
			} else {
				Display display = wm.getDefaultDisplay();
				adViewWidth = display.getWidth();
				adViewHeight = display.getHeight();
			}
			
			// Focusable full-screen popup. A background drawable is set because a PopupWindow only
			// reacts to outside touches and the back key when it has one. Dismissal is reported to
			// PopupDismissListener.
			adPopup = new PopupWindow(adRootView, adViewWidth, adViewHeight, true);
			adPopup.setBackgroundDrawable(new BitmapDrawable());
			adPopup.setOnDismissListener(new PopupDismissListener(this));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.picnote, menu);
	    optionsMenu = menu;
	    uiController.setupMenu(optionsMenu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any playing audio is stopped and released, and the play button reset, before any menu
		// item is handled.
		if (audioPlayer != null && audioPlayer.isPlaying()) {
			mediaPlayButton.setImageDrawable(playIcon);
			audioPlayer.releasePlayer();
		}

	    switch (item.getItemId())
	    {
            // Home is handled like the back key, through close().
            case android.R.id.home:
    		    close(null);
                return true;
                
	    	case R.id.menu_help:
		    	// Help is opened with a return extra and request code 1, the same code every
		    	// activity started here uses.
		    	Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
		    	intent.putExtra("Key_Return", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, 1);
	    		return true;
	    		
	        case R.id.menu_add:
	        	// The free limit is checked first. Otherwise the item toggles view mode 3: in mode
	        	// 3 it hides the note controls and returns to mode 0. In any other mode it leaves
	        	// measure mode 13 if that is active, clears the selection and enters mode 3.
	        	if (!isLicensed && picNoteControl.getTotalCount() >= maxFreeNotes) {
	        		showAppDialog(DIALOG_DRM_MAX_NOTES);
	        	}
	        	else if (planNotesView.getMode() == 3)
				{
					uiController.hideNoteControls();
					planNotesView.setMode(0);
				}
				else
				{
					if (planNotesView.getMode() == 13) {
						uiController.hideMeasureControls();
					}
					
					item.setIcon(R.drawable.menu_add_note);
					picNoteControl.clearSelection();
					planNotesView.setMode(3);					
				}
	            return true;

	        case R.id.menu_add_measure:
	        	// Same toggle for measures with mode 13. The note controls are hidden when
	        	// switching here out of mode 3.
	        	if (!isLicensed && picNoteControl.getTotalCount() >= maxFreeNotes) {
	        		showAppDialog(DIALOG_DRM_MAX_NOTES);
	        	}
	        	else if (planNotesView.getMode() == 13)
				{
					item.setIcon(R.drawable.ic_menu_drop_measure);
					planNotesView.setMode(0);
				}
	            else
				{
	            	if (planNotesView.getMode() == 3) {
						uiController.hideNoteControls();
					}
					
					item.setIcon(R.drawable.menu_add_measure);
					picNoteControl.clearSelection();
					planNotesView.setMode(13);          	
	            }
	            return true;

	        case R.id.menu_show_notes:
	        	// Toggles the manager between mode 0 and the mode saved before. For example, with
	        	// titles shown (mode 2), one press saves 2 and sets 0, and the next press restores
	        	// 2.
	        	if (picNoteControl.getMode() == 0) {
	        		item.setIcon(R.drawable.ic_menu_show);
	        		picNoteControl.setMode(picNoteControl.getSavedMode());
	        		planNotesView.invalidate();
	        	}
	        	else {
	        		item.setIcon(R.drawable.menu_show_notes);
	        		picNoteControl.setSavedMode(picNoteControl.getMode());
	        		picNoteControl.setMode(0);
	        		planNotesView.invalidate();
	        	}
	        	return true;

	        case R.id.menu_save:
	        	save(null);
	        	return true;

	        case R.id.menu_edit:
	        	edit(null);
	        	return true;

	        case R.id.menu_show_titles:
	        	showTitles(null);
	        	return true;

	        case R.id.menu_show_icons:
	        	showIcons(null);
	        	return true;

	        case R.id.menu_edit_title:
	        	showTitleDialog();
	        	return true;

	        case R.id.menu_delete:
	        	delete(null);
	        	return true;

	        case R.id.menu_share:
	            share();
	            return true;

	        case R.id.menu_folder:
	            // Folder picker: the database is opened here and stays open until
	            // onFolderDialogClosed. The query cursor is handed to the activity to manage.
	            Dialog dlg = new Dialog(PlanNoteActivity.this, R.style.ics_Dialog);
	            LayoutInflater layoutInflater = LayoutInflater.from(this);
	            LinearLayout layoutParent = new LinearLayout(this);

	            // Query the folders
	            database.open();
	            Cursor listCursor = database.queryFolders("title asc");
	            startManagingCursor(listCursor);

	     		// Column names are paired by position with the row views: folder_id, title and
	     		// created.
	     		String[] fromColumns = {"folder_id", "title", "created"};
	     		int[] toViews = {R.id.folder_id, R.id.title, R.id.created};

	     		FoldersCursorAdapter adapter = new FoldersCursorAdapter(appContext, database, listCursor, fromColumns, toViews);
	            FolderDialogView view = (FolderDialogView) layoutInflater.inflate(R.layout.folder_dialog, layoutParent, false);
	            view.setAdapter(adapter);
	            view.setTitle(R.string.dialog_pick_folder_title);
	            view.setCancelButton(new ActivityCloseDialogListener(this, dlg));
	            view.hideButtons();

	     		ListView listView = (ListView) view.findViewById(R.id.folders_list);
				// Picking a row goes to FolderPickListener and cancelling goes to
				// DialogCancelListener; both receive the dialog so they can close it.
				listView.setOnItemClickListener(new FolderPickListener(this, dlg));

	            dlg.setOnCancelListener(new DialogCancelListener(this, dlg));
	            dlg.setContentView(view);
	            dlg.show();

	    		return true;
	    		
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	private void setActionBarTitle(String title) {
    	if (title == null || title.equals("")) {
    		getSupportActionBar().setTitle("No Title");
    	}
    	else {
    		getSupportActionBar().setTitle(title);
    	}
	}

	public final void startNewNote()
	{
		// Opens the editor for a new note: note controls hidden, UI state 2, view mode 6, and a
		// fresh recorder so an audio note can be recorded.
		uiController.hideNoteControls();
		uiController.setState(2);

		planNotesView.setMode(6);
		audioRecorder = new AudioRecorder();
	}

	private boolean saveNoteState()
	{
		// On the first save of a new plan the record is created and the returned path replaces
		// filePath. A null result shows a toast and returns false, leaving isSavedNote at 0 so the
		// next save tries again. Later saves update the record at filePath with the current title.
		if (isSavedNote == 0)
		{
			String newPath = picNoteControl.saveNewNote(filePath, noteTitle, folderId);
			if (newPath == null) {
				showToast(getString(R.string.plannote_save_failed));
				return false;
			}
			filePath = newPath;
			isSavedNote = 1;
		}
		else
		{
			picNoteControl.updateNote(filePath, noteTitle);
		}
		return true;
	}

	private void showToast(String text) {
		Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Resets the editor to an empty text note, clears the selection, sets view mode 7, hides the
	 * keyboard, and stops and drops any recorder. Both save branches and onCloseEditor use it to
	 * leave an editor.
	 */
	private void clearEditor() {
		// Clear the form
		titleEdit.setText("");
		textEdit.setText("");
		urlEdit.setText("");

		// Reset the form
		selectedTypeId = R.id.radio_text;
		RadioButton textRadio = (RadioButton) noteView.findViewById(R.id.radio_text);
		textRadio.setChecked(true);
		// The handler is called directly because setChecked does not fire a click listener, and
		// the handler is what shows the text layout and hides the others.
		onRadioButtonClicked(textRadio);

		picNoteControl.clearSelection();
		planNotesView.setMode(7);

        
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);

		// Recording is turned off before the recorder reference is dropped, so closing the editor
		// in the middle of a recording stops the capture.
		if (audioRecorder != null)
		{
			audioRecorder.setRecording(false);
			audioRecorder = null;
		}
	}

	/**
	 * Runs when the plan is tapped. A selected note opens in the viewer for its type, a selected
	 * measure switches to mode 16 and UI state 6, and with nothing selected no mode changes.
	 */
	public void onImageClicked(View view) {
		Note note = picNoteControl.getSelectedNote();

		if (audioPlayer != null && audioPlayer.isPlaying()) {
			mediaPlayButton.setImageDrawable(playIcon);
			audioPlayer.releasePlayer();
		}

		if (note != null) {
			switch (note.getType()) {
				
				case 2:
					String url = (String) note.getValue();
					displayTitle.setText(url);
					displayDate.setText(note.getDateText());
					displayContent.setText("");
					
					planNotesView.setMode(8);
					uiController.setState(5);

					//Load a URL:
					webView.loadUrl(url.contains("://") ? url : "http://" + url);

					break;
					
				// Audio note: a new player is made per tap and bound to the shared time label and
				// seek bar. Mode 9 and UI state 4 are what onResume restores for it.
				case 3:
					planNotesView.setMode(9);
					uiController.setState(4);

					audioPlayer = new AudioPlayer((String) note.getValue(), mediaTime, mediaBar);
					audioPlayer.setCallback(new PlanNoteModeListener(this));
					break;
					
				// Type 1 and any other type not handled above show title, date and body text, with
				// view mode 8 and UI state 3.
				default:
					displayTitle.setText(note.getText());
					displayDate.setText(note.getDateText());
					displayContent.setText((String) note.getValue());

					planNotesView.setMode(8);
					uiController.setState(3);
					break;
			}
		}
		else if (picNoteControl.getSelectedMeasure() != null)
		{
			planNotesView.setMode(16);
			uiController.setState(6);
		}
	}
	

	/**
	 * Shows only the input layout for the chosen type and records the choice in selectedTypeId; a
	 * view whose id matches no case changes nothing.
	 */
	public void onRadioButtonClicked(View view)
	{
		switch (view.getId())
		{
			case R.id.radio_text:
				selectedTypeId = R.id.radio_text;
				textLayout.setVisibility(View.VISIBLE);
				urlLayout.setVisibility(View.GONE);
				audioLayout.setVisibility(View.GONE);
				break;
			case R.id.radio_url:
				selectedTypeId = R.id.radio_url;
				urlLayout.setVisibility(View.VISIBLE);
				textLayout.setVisibility(View.GONE);
				audioLayout.setVisibility(View.GONE);
				break;
			case R.id.radio_audio:
				selectedTypeId = R.id.radio_audio;
				audioLayout.setVisibility(View.VISIBLE);
				textLayout.setVisibility(View.GONE);
				urlLayout.setVisibility(View.GONE);
				break;
		}
	}

	// ///////////////////// Button Controls //////////////////////////////
	public void mediaPlay(View view)
	{
		ImageButton img = (ImageButton) view;

		// Toggles playback of the opened audio note and swaps the icon. The view stays in mode 9
		// either way. audioPlayer must already have been created by onImageClicked.
		if (audioPlayer.isPlaying())
		{
			img.setImageDrawable(playIcon);
			planNotesView.setMode(9);
			audioPlayer.pause();
		}
		else
		{
			img.setImageDrawable(pauseIcon);
			planNotesView.setMode(9);
			audioPlayer.start();
		}
	}
	
	public void save(View target)
	{
		// Branches on the view mode: mode 6 saves the note being edited, 17 saves a measure label,
		// and any other mode stores the whole plan.
		if (planNotesView.getMode() == 6)
		{
			boolean canSave = false;
			
			// Validate the title and convert the note to string
			if (titleEdit.getText().toString().equals("")) {
				showToast(getString(R.string.note_invalid_title));
				titleEdit.requestFocus();
			}
			else if (selectedTypeId == R.id.radio_url && urlEdit.getText().toString().equals("")) {
				showToast(getString(R.string.note_invalid_url));
				urlEdit.requestFocus();
			}
			else {
				canSave = true;
			}

			if (canSave) {
				BitmapDrawable icon = null;
				BitmapDrawable selectedIcon = null;
				Note note = picNoteControl.getSelectedNote();
				
				switch (selectedTypeId) {
					
					case R.id.radio_audio:
						// With no selected note, a new one is stamped with the current time and
						// formatted date. A selected note of another type is removed and replaced
						// by a new object that keeps its index. A selected note of the same type
						// is edited in place.
						if (note == null) {
							note = new AudioNote();
							long crTime = new Date().getTime();
							note.setTimestamp(crTime);
							note.setDateText(AppUtils.formatDate(crTime, dateFormat));
						}
						else if (note.getType() != 3) {
							int index = note.getIndex();
							picNoteControl.removeNote(note);
							note = new AudioNote();
							note.setIndex(index);
						}
						
						// The recorder's output path becomes the note's value; the recorder was
						// created when the editor opened.
						note.setValue(audioRecorder.getOutputPath());
						icon = (BitmapDrawable) appContext.getResources().getDrawable(R.drawable.pin_a);
						selectedIcon = (BitmapDrawable) appContext.getResources().getDrawable(R.drawable.pin_a_selected);
						break;
					
					case R.id.radio_url:
						if (note == null) {
							note = new UrlNote();
							long crTime = new Date().getTime();
							note.setTimestamp(crTime);
							note.setDateText(AppUtils.formatDate(crTime, dateFormat));
						}
						else if (note.getType() != 2) {
							int index = note.getIndex();
							picNoteControl.removeNote(note);
							note = new UrlNote();
							note.setIndex(index);
						}
						
						note.setValue(urlEdit.getText().toString());

						icon = (BitmapDrawable) appContext.getResources().getDrawable(R.drawable.pin_u);
						selectedIcon = (BitmapDrawable) appContext.getResources().getDrawable(R.drawable.pin_u_selected);
						break;
						
					case R.id.radio_text:
						if (note == null) {
							note = new TextNote();
							long crTime = new Date().getTime();
							note.setTimestamp(crTime);
							note.setDateText(AppUtils.formatDate(crTime, dateFormat));
						}
						else {
							if (note.getType() != 1) {
								int index = note.getIndex();
								picNoteControl.removeNote(note);
								note = new TextNote();
								note.setIndex(index);
							}
						}
						
						// The body text is stored even if empty; only the title was validated
						// above.
						note.setValue(textEdit.getText().toString());

						icon = (BitmapDrawable) appContext.getResources().getDrawable(R.drawable.pin_t);
						selectedIcon = (BitmapDrawable) appContext.getResources().getDrawable(R.drawable.pin_t_selected);
						break;
				}

				note.setText(titleEdit.getText().toString());
				// The position saved is the drag anchor the view reports, copied into the note's x
				// and y offsets.
				PointF pt = planNotesView.getDragAnchor();
				note.setOffsetX(pt.x);
				note.setOffsetY(pt.y);
				note.setIcon(icon.getBitmap());
				note.setSelectedIcon(selectedIcon.getBitmap());
				// Icons are set before ensureIcon. Next, only a note object that is not the
				// selected one is added, because an edited same-type note is already held by the
				// manager.
				note.ensureIcon();

				// Add the note before draw
				if (note != picNoteControl.getSelectedNote()) picNoteControl.addNote(note);
				planNotesView.invalidate();
				// The modified flag makes close() ask before leaving and makes share() ask for a
				// save first.
				picNoteControl.setModified(true);

				// Switch out of input mode
				clearEditor();
				uiController.setState(0);
				Toast.makeText(this, R.string.note_saved, Toast.LENGTH_SHORT).show();
			}
		}
		else if (planNotesView.getMode() == 17) {
			Measure measure = picNoteControl.getSelectedMeasure();
			String dimension = dimensionEdit.getText().toString();
			// The label is stored as typed on the selected measure, with no check for empty text.
			measure.setLabel(dimension);
			planNotesView.invalidate();
			
			picNoteControl.setModified(true);

			// Switch out of input mode
			clearEditor();
			uiController.setState(0);
			Toast.makeText(this, R.string.measure_saved, Toast.LENGTH_SHORT).show();
		}
		else if (saveNoteState())
		{
			// The modified flag is cleared only after a successful store; on failure saveNoteState
			// has already shown a toast.
			picNoteControl.setModified(false);
			Toast.makeText(this, R.string.plannote_saved, Toast.LENGTH_SHORT).show();
		}
	}

	public void close(View target)
	{
		// Mode 6 asks before discarding the note editor, 17 the measure editor, and 8 closes the
		// note viewer at once. In the other modes, leaving the plan asks only when something
		// changed; otherwise it goes straight to the gallery.
		switch (planNotesView.getMode())
		{
			case 6:
				showAppDialog(DIALOG_CLOSE_NOTE);
				break;
			case 11:
				showAppDialog(5);
				break;
			case 17:
				showAppDialog(DIALOG_CLOSE_MEASURE);
				break;
			case 8:
				// Reset variables
				uiController.resetNoteEditor();
				picNoteControl.clearSelection();
				planNotesView.setMode(7);
				uiController.setState(0);
				break;
			default:
				if (picNoteControl.isModified())
				{
					showAppDialog(DIALOG_CLOSE_PIC);
				}
				else
				{
					// Open the main window
					openGallery();
				}
				break;
		}
	}

	public void edit(View target)
	{
		// A selected note opens the editor filled with its values. Otherwise a selected measure
		// switches to mode 17 with its label and the cursor at the end. With neither selected,
		// nothing happens.
		Note aNote = picNoteControl.getSelectedNote();

		if (aNote != null)
		{
			// Switch to the edit mode
			planNotesView.setMode(6);

			// The text radio is the default for any type other than 1, 2 and 3.
			RadioButton typeRadio = (RadioButton) noteView.findViewById(R.id.radio_text);
			// A new recorder is made for every edit. An audio note's existing file path is passed
			// to it, which is where save() reads the value from.
			audioRecorder = new AudioRecorder();

			switch (aNote.getType())
			{
				case 2:
					urlEdit.setText((CharSequence) aNote.getValue());
					typeRadio = (RadioButton) noteView.findViewById(R.id.radio_url);
					break;
				case 1:
					textEdit.setText((CharSequence) aNote.getValue());
					typeRadio = (RadioButton) noteView.findViewById(R.id.radio_text);
					break;
				case 3:
					typeRadio = (RadioButton) noteView.findViewById(R.id.radio_audio);
					audioRecorder.setOutputPath((String) aNote.getValue());
					break;
			}

			titleEdit.setText(aNote.getText());
			// Checking the radio and calling the handler directly shows the input layout that
			// matches the note's type.
			typeRadio.setChecked(true);
			onRadioButtonClicked(typeRadio);

			uiController.setState(1);
		}
		else if (picNoteControl.getSelectedMeasure() != null)
		{
			planNotesView.setMode(17);
			Measure measure = picNoteControl.getSelectedMeasure();
			if (measure.getLabel() != null) { 
				dimensionEdit.setText(measure.getLabel());
				dimensionEdit.setSelection(measure.getLabel().length());
			}
			else {
				dimensionEdit.setText("");
			}

			uiController.setState(8);
		}
	}

	public void delete(View target)
	{
		// Modes 6, 8 and 9 delete the selected note, 16 and 17 the selected measure, and any other
		// mode the whole plan. Each goes through a confirmation dialog.
		switch (planNotesView.getMode())
		{
			case 6:
				showAppDialog(DIALOG_DELETE_NOTE);
				break;
			case 8:
				showAppDialog(DIALOG_DELETE_NOTE);
				break;
			case 9:
				showAppDialog(DIALOG_DELETE_NOTE);
				break;
			case 16:
				showAppDialog(DIALOG_DELETE_MEASURE);
				break;
			case 17:
				showAppDialog(DIALOG_DELETE_MEASURE);
				break;
			default:
				showAppDialog(DIALOG_DELETE_PIC);
				break;
		}
	}
	
	public void record(View view)
	{
		ImageButton img = (ImageButton) view;

		// One button toggles recording, and the recorder gets the new state first. For example,
		// the first press finds recordingPaused true: it starts recording, shows 0, sets
		// recordSeconds to 1, starts the tick thread and shows the pause icon. The next press
		// stops recording and shows the record icon.
		audioRecorder.setRecording(recordingPaused);

		if (recordingPaused) {
			recordTimer.setText(AppUtils.formatDuration(0));
			recordSeconds = 1;
			startTimer();
			img.setImageDrawable(pauseIcon);
		}
		else {
			img.setImageDrawable(recordIcon);
		}

		recordingPaused = !recordingPaused;
	}

	private void startTimer()
	{
		// Use a handler to refresh the timer ui
		Thread refreshThread = new PlanNoteTickThread(this);
		refreshThread.start();
	}

	public void showTitles(View target)
	{
		// Both display choices reset the show-notes icon, since they make notes visible again.
		optionsMenu.findItem(R.id.menu_show_notes).setIcon(R.drawable.ic_menu_show);
		picNoteControl.setMode(2);
		planNotesView.invalidate();
	}

	public void showIcons(View target)
	{
		optionsMenu.findItem(R.id.menu_show_notes).setIcon(R.drawable.ic_menu_show);
		picNoteControl.setMode(1);
		planNotesView.invalidate();
	}

	private void showAppDialog(int what) {
        // Every dialog uses the shared dialog layout in the ics_Dialog style, and the switch fills
        // in its title, message and buttons.
        Dialog dlg = new Dialog(PlanNoteActivity.this, R.style.ics_Dialog);
        LayoutInflater dialogInflater = LayoutInflater.from(this);
        LinearLayout dialogParent = new LinearLayout(this);
        DialogView view = (DialogView) dialogInflater.inflate(R.layout.dialog, dialogParent, false);
        
        switch (what) {
			case DIALOG_DELETE_PIC:
	            view.setTitle(R.string.dialog_delete_plannote_title);
	            view.setMessage(R.string.dialog_delete_plannote_msg);
	            view.setPositiveButton(getString(R.string.btn_yes), new DeletePlanNoteConfirmListener(this, dlg));
	            view.setNegativeButton(getString(R.string.btn_no), new DialogActionClickListener(this, dlg));
	            break;
			case DIALOG_DELETE_MEASURE:
	            view.setTitle(R.string.dialog_delete_measure_title);
	            view.setMessage(R.string.dialog_delete_measure_msg);
	            view.setPositiveButton(getString(R.string.btn_yes), new DeleteMeasureConfirmListener(this, dlg));
	            view.setNegativeButton(getString(R.string.btn_no), new ActivityDialogViewListener(this, view, dlg));
	            break;
			case DIALOG_DELETE_NOTE:
	            view.setTitle(R.string.dialog_delete_note_title);
	            view.setMessage(R.string.dialog_delete_note_msg);
	            view.setPositiveButton(getString(R.string.btn_yes), new DeleteNoteConfirmListener(this, dlg));
	            view.setNegativeButton(getString(R.string.btn_no), new ActivityDialogViewListener(this, view, dlg));
	            break;
			case DIALOG_CLOSE_PIC:
				// A plan that was never stored gets the new-plan title and message; a stored plan
				// gets the plain close texts.
				if (isSavedNote == 0)
				{
					view.setTitle(R.string.dialog_close_new_plannote_title);
					view.setMessage(R.string.dialog_close_new_plannote_msg);
				}
				else
				{
					view.setTitle(R.string.dialog_close_plannote_title);
					view.setMessage(R.string.dialog_close_plannote_msg);
				}
	            view.setPositiveButton(getString(R.string.btn_yes), new ClosePlanNoteConfirmListener(this, dlg));
	            view.setNegativeButton(getString(R.string.btn_no), new DialogActionClickListener(this, dlg));
	            break;
			case DIALOG_CLOSE_MEASURE:
	            view.setTitle(R.string.dialog_close_measure_title);
	            view.setMessage(R.string.dialog_close_measure_msg);
	            view.setPositiveButton(getString(R.string.btn_yes), new CloseEditorConfirmListener(this, dlg));
	            view.setNegativeButton(getString(R.string.btn_no), new DialogActionClickListener(this, dlg));
	            break;
			case DIALOG_CLOSE_NOTE:
	            view.setTitle(R.string.dialog_close_note_title);
	            view.setMessage(R.string.dialog_close_note_msg);
	            view.setPositiveButton(getString(R.string.btn_yes), new CloseEditorConfirmListener(this, dlg));
	            view.setNegativeButton(getString(R.string.btn_no), new DialogActionClickListener(this, dlg));
	            break;
			// Information-only dialogs get a close button and hide the yes/no buttons.
			case DIALOG_DRM_MAX_NOTES:
	            view.setTitle(R.string.dialog_purchase_license_title);
	            view.setMessage(R.string.max_notes_reached);
	            view.setCloseButton(new DialogActionClickListener(this, dlg));
	            view.hideButtons();
	            break;
			case DIALOG_SAVE_FIRST:
	            view.setTitle(R.string.dialog_save_first_title);
	            view.setMessage(R.string.dialog_save_first_msg);
	            // Yes goes to ShareConfirmListener; onShareConfirmed stores the plan and then
	            // opens sharing.
	            view.setPositiveButton(getString(R.string.btn_yes), new ShareConfirmListener(this, dlg));
	            view.setNegativeButton(getString(R.string.btn_no), new DialogActionClickListener(this, dlg));
	            break;
			case DIALOG_LICENSE:
	            view.setTitle(R.string.dialog_purchase_license_title);
	            view.setMessage(R.string.no_license_txt);
	            view.setCloseButton(new DialogActionClickListener(this, dlg));
	            view.hideButtons();
	            break;
		}

        dlg.setContentView(view);
        dlg.show();
	}

	private void showTitleDialog()
	{
		// Mode 10 is set only for a stored plan. A new plan opens this dialog from onCreate
		// without changing mode.
		if (isSavedNote != 0)
		{
			planNotesView.setMode(10);
		}

        Dialog dlg = new Dialog(PlanNoteActivity.this, R.style.ics_Dialog);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        LinearLayout layoutParent = new LinearLayout(this);
        DialogView view = (DialogView) layoutInflater.inflate(R.layout.dialog, layoutParent, false);
        view.setTitle(R.string.dialog_set_title);

        // Add the details view
        View detailsView = layoutInflater.inflate(R.layout.plannote_details, layoutParent, false);
        EditText title = (EditText) detailsView.findViewById(R.id.title);
        // The field is filled with the current title and gets a focus listener that holds the
        // dialog. The Save listener receives the field itself, so it can read the text when
        // pressed.
        title.setText(noteTitle);
    	title.setOnFocusChangeListener(new FocusSoftInputListener(this, dlg));
        view.addView(detailsView);
        view.setPositiveButton(getString(R.string.btn_save), new NoteDialogClickListener(this, dlg, title));
        view.setNegativeButton(getString(R.string.btn_cancel), new DialogActionClickListener(this, dlg));

        dlg.setContentView(view);
        dlg.show();
	}

	@Override
	public void onBackPressed() {
		// The back key follows the same rules as close(), so it first leaves an open editor or
		// viewer before leaving the plan.
		close(null);
	}
	
	private void releaseMedia() {
		// The null checks are needed because either object may never have been created, depending
		// on what the user opened.
		if (audioRecorder != null) {
			audioRecorder.releaseRecorder();
		}
		if (audioPlayer != null) {
			audioPlayer.releasePlayer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Reset the controls and media players
		if (audioPlayer != null && audioPlayer.isPlaying()) {
			mediaPlayButton.setImageDrawable(playIcon);
			audioPlayer.pause();
		}

		// A running recording is stopped and recordingPaused reset, so the next press starts a new
		// recording. The button icon is changed only when the editor form is visible.
		if (audioRecorder != null && audioRecorder.isRecording()) {
			audioRecorder.setRecording(false);
			recordingPaused = true;

			if (noteView.getVisibility() == View.VISIBLE) {
				ImageButton imgButton = (ImageButton) noteView.findViewById(R.id.record);
				imgButton.setImageDrawable(recordIcon);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Player and recorder are released once the screen is no longer visible; releaseMedia runs
		// again in onDestroy.
		releaseMedia();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restores the controls for the modes that have a known UI state: 6 gets 1 as in edit(), 9
		// gets 4 and 8 gets 3 as in onImageClicked.
		switch (planNotesView.getMode()) {
			case 6:
				uiController.setState(1);
				break;
			case 9:
				uiController.setState(4);
				break;
			case 8:
				uiController.setState(3);
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Kept across recreation so the restored value is available to later checks.
		bundle.putBoolean("AD_CLICKED_KEY", adClicked);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		adClicked = savedInstanceState.getBoolean("AD_CLICKED_KEY");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (bitmap != null) {
			// The decoded bitmap belongs to this activity, so it is recycled here.
			bitmap.recycle();
		}
		
		if (adView != null) {
			adView.a();
		}

		// View, manager, controller and editor references are cleared and set to null, so none of
		// them may be used after this point.
		planNotesView.destroyDrawingCache();
		planNotesView = null;
		picNoteControl.clear();
		picNoteControl = null;
		uiController.release();
		uiController = null;
		noteView = null;
		
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		
		// Media is released after the other teardown, then garbage collection is requested.
		releaseMedia();
		
		System.gc();
	}

	private void openGallery() {
		Intent intent = new Intent(getApplicationContext(), GalleryListActivity.class);
		// The folder is passed on so the gallery opens on it. finish() removes this screen, so
		// going back from the gallery does not return to the plan.
		if (folderId != null) {
			intent.putExtra(getString(R.string.key_folder_id), folderId);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivityForResult(intent, 1);
		
		finish();
	}

	void updateRecordTimer() {
		// Shows recordSeconds and then increments it. record() shows 0 and sets the counter to 1,
		// so successive calls show 1, 2, 3 and so on.
		recordTimer.setText(AppUtils.formatDuration(recordSeconds));
		recordTimer.invalidate();
		recordSeconds++;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The view is told the orientation changed and asked for a new layout; the manager's
		// snapshotNotes runs afterwards.
		planNotesView.setOrientationChanged();
		planNotesView.requestLayout();
		picNoteControl.snapshotNotes();
	}

	private void share() {
	    // Sharing needs a license. A modified plan first shows the save-first dialog. Otherwise
	    // ShareActivity gets the path from the launching intent and the plan id.
	    if (LicenseUtils.isLicensed(getApplicationContext())) {
	        // Check if file is modified
	        if (picNoteControl.isModified()) {
	            // Show error dialog
	            showAppDialog(DIALOG_SAVE_FIRST);
	        }
	        else {
	            Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	            intent.putExtra(getString(R.string.key_filepath), getIntent().getStringExtra(getString(R.string.key_filepath)));
	            intent.putExtra(getString(R.string.key_plannote_id), picNoteControl.getNoteId());

	            startActivityForResult(intent, 1);
	        }
	    }
	    else {
	        showAppDialog(DIALOG_LICENSE);
	    }
	}

    public final void onDeleteConfirmed(Dialog dialog) {
        // The whole plan is deleted by id between open and close. openGallery then finishes this
        // activity, and the dialog is dismissed last.
        String noteId = picNoteControl.getNoteId();

        // Delete the plan note
        database.open();

        PlanNotesApp.deleteNote(database, noteId);

        database.close();
        openGallery();

        dialog.dismiss();
    }
	
	public final void onDeleteNoteConfirmed(Dialog dialog) {
        // Removes the selected note, marks the plan modified and returns to view mode 7 and UI
        // state 0 before redrawing.
        picNoteControl.deleteSelectedNote();
        picNoteControl.setModified(true);

        planNotesView.setMode(7);
        uiController.setState(0);
        planNotesView.invalidate();

        dialog.dismiss();
    }

    /**
     * Static helper that hides the dialog's content view and then dismisses the dialog.
     */
    public static void hideDialogView(DialogView view, Dialog dlg) {
        view.setVisibility(View.GONE);
        dlg.dismiss();
    }

    public final void onClosePlanNoteConfirmed(Dialog dialog) {
        dialog.dismiss();
        openGallery();
    }

    public final void onCloseEditor(Dialog dialog) {
        dialog.dismiss();

        // Switch out of input mode
        clearEditor();
        uiController.setState(0);
    }

    @Override
    public final void onDialogAction(Dialog dialog) {
        dialog.dismiss();
    }

    public final void onTitleSaved(Dialog dialog, String title) {
        // The new title is only kept in memory and the plan marked modified. It reaches the
        // database on the next save through saveNoteState.
        noteTitle = title;
        setActionBarTitle(title);

        picNoteControl.setModified(true);
        dialog.dismiss();
    }
    
    public final void onDeleteMeasureConfirmed(Dialog dialog) {
        // Delete the selected measure and close
        picNoteControl.deleteSelectedMeasure();
        // Same return path as a note delete: mode 7, UI state 0 and a redraw.
        picNoteControl.setModified(true);

        planNotesView.setMode(7);
        uiController.setState(0);
        planNotesView.invalidate();

        dialog.dismiss();
    }

    public final void onFolderDialogClosed(Dialog dialog) {
        // Closes the database the folder picker left open.
        database.close();
        dialog.dismiss();
    }

    public void onDimensionAdd(View view) {
        // Appends the pressed button's text to the measure label and moves the cursor to the end.
        // For example, "12" with a button reading "5" becomes "125".
        Button button = (Button) view;
        String dimension = dimensionEdit.getText().toString();
        dimension += button.getText();
        dimensionEdit.setText(dimension);
        dimensionEdit.setSelection(dimension.length());
    }

    void moveToFolder(String targetFolderId, String folderLabel) {
        // The folder change is written to the database at once, without waiting for a plan save.
        // The label is cut before its last "(", so "Site (4)" shows as "Site ".
        database.updatePicnoteFolder(picNoteControl.getNoteId(), targetFolderId);

        // Strip the trailing count from the folder label
        String folderTitle = folderLabel.substring(0, folderLabel.lastIndexOf("("));
        Toast.makeText(appContext, getString(R.string.move_to_folder) + " " + folderTitle, Toast.LENGTH_LONG).show();
    }

    // ad closed: clear the selected marker, fit the plan again, show the top bar unless the ad still shows
    void hideMarker() {
        // Clears the note or measure selection and redraws the plan without it.
        picNoteControl.clearSelection();
        planNotesView.invalidate();
    }

    void restoreLayout() {
        // Asks the plan view for a fresh layout pass.
        planNotesView.requestLayout();
    }

    void toggleTopBar() {
        // The action bar is hidden while the ad popup is showing and shown otherwise.
        if (adPopup.isShowing()) getSupportActionBar().hide(); else getSupportActionBar().show();
    }
    
    public final void onShareConfirmed(Dialog dialog) {
        // Save the note
        if (!saveNoteState()) return;
        picNoteControl.setModified(false);
        Toast.makeText(this, R.string.plannote_saved, Toast.LENGTH_SHORT).show();
        
        // Share the note
        dialog.dismiss();
        Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(getString(R.string.key_filepath), getIntent().getStringExtra(getString(R.string.key_filepath)));
        intent.putExtra(getString(R.string.key_plannote_id), picNoteControl.getNoteId());

        startActivityForResult(intent, 1);
    }
}
