/*
 * When playback finishes, this restores the play icon on the media button and sets the note view
 * to mode 9.
 */
package com.evvorix.plannotes.activity;

import com.evvorix.plannotes.editor.PlaybackCallback;

final class PlanNoteModeListener implements PlaybackCallback {
	final PlanNoteActivity activity;
	PlanNoteModeListener(PlanNoteActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onPlaybackFinished() {
		activity.mediaPlayButton.setImageDrawable(activity.playIcon);
		activity.planNotesView.setMode(9);
	}
}
