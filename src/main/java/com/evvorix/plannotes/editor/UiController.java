package com.evvorix.plannotes.editor;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.evvorix.plannotes.R;
import com.evvorix.plannotes.activity.PlanNoteActivity;

/**
 * Shows and hides the parts of the plan editor, and the menu items that fit, for each state the
 * activity sets: 0 the plan alone, 1 editing a note, 2 a new note, 3 a text note shown, 4 the audio
 * player, 5 a web page, 6 a measure selected, 8 editing a measure's label.
 */
public final class UiController implements View.OnClickListener {

	private PlanNoteActivity activity;
	private View noteView;
	private Menu menu;
	private int state = 0;

	public UiController(PlanNoteActivity activity) {
		this.activity = activity;
	}

	// the note form goes in at the top of the note panel; its unit buttons add to the dimension
	public final void setNoteView(View view) {
		noteView = view;
		((ViewGroup) activity.findViewById(R.id.note_panel)).addView(view, 0);
		ViewGroup units = (ViewGroup) view.findViewById(R.id.units);
		for (int i = 0; i < units.getChildCount(); i++) {
			units.getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	public final void onClick(View v) {
		activity.onDimensionAdd(v);
	}

	public final void setupMenu(Menu menu) {
		this.menu = menu;
		setState(state);
	}

	public final int getMode() {
		return state;
	}

	public final void setMode(int mode) {
		setState(mode);
	}

	public final void setState(int state) {
		this.state = state;
		show(R.id.show_bar, state == 0);
		show(R.id.display_panel, state >= 3 && state <= 5);
		show(R.id.display_text, state == 3 || state == 5);
		show(R.id.web_view, state == 5);
		show(R.id.media_controls, state == 4);
		show(R.id.note_panel, state == 1 || state == 2 || state == 8);
		noteView.findViewById(R.id.note_fields).setVisibility(state == 8 ? View.GONE : View.VISIBLE);
		noteView.findViewById(R.id.dimension_layout).setVisibility(state == 8 ? View.VISIBLE : View.GONE);
		if (menu != null) {
			for (int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(state == 0);
			}
			menu.findItem(R.id.menu_save).setVisible(state <= 2 || state == 8);
			menu.findItem(R.id.menu_edit).setVisible(state >= 3 && state <= 6);
			menu.findItem(R.id.menu_delete).setVisible(state != 2);
		}
	}

	private void show(int id, boolean visible) {
		activity.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	// the add mode ended: its icon goes back
	public final void hideNoteControls() {
		if (menu != null) {
			menu.findItem(R.id.menu_add).setIcon(android.R.drawable.ic_menu_add);
		}
	}

	// the measure mode ended: its icon goes back
	public final void hideMeasureControls() {
		if (menu != null) {
			menu.findItem(R.id.menu_add_measure).setIcon(R.drawable.ic_menu_drop_measure);
		}
	}

	public final void onMeasureFinished() {
		hideMeasureControls();
	}

	// a tap on the plan first closes what is shown; the activity then shows the tapped item
	public final void onImageTap(PointF point) {
		setState(0);
	}

	// stop a page still loading and clear the shown note
	public final void resetNoteEditor() {
		((WebView) activity.findViewById(R.id.web_view)).stopLoading();
		((TextView) activity.findViewById(R.id.display_content)).setText("");
	}

	public final void release() {
		activity = null;
		noteView = null;
		menu = null;
	}
}
