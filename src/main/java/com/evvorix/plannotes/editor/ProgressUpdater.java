/*
 * Runs on the owner's handler each tick: moves the seek bar to the current position in
 * milliseconds and, while the bar is visible, shows that position through formatTime, so 75000 ms
 * reads 01:15.
 */
package com.evvorix.plannotes.editor;

import android.view.View;

final class ProgressUpdater implements Runnable {
	
	final AudioPlayer owner;
	
	ProgressUpdater(AudioPlayer player) {
		this.owner = player;
	}

	@Override
	public final void run() {
		int currentPosition = 0;
		if(owner.player != null) {
			owner.seekBar.setProgress(owner.player.getCurrentPosition());
			if (owner.seekBar.getVisibility() == View.VISIBLE && owner.player != null) {
				currentPosition = owner.player.getCurrentPosition();
				owner.player.getDuration();
				if (owner.timeLabel != null) {
					owner.timeLabel
					.setText(owner.formatTime(currentPosition));
				}
			}
		}
	}
}
