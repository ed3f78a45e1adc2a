/*
 * Links the seek bar to the player: a user-made change seeks to that millisecond position and
 * shows it, while releasing the bar refreshes the label from the player's actual position. Changes
 * from code arrive with fromUser false and are ignored.
 */
package com.evvorix.plannotes.editor;

import android.view.View;
import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final AudioPlayer owner;
	
	SeekBarListener(AudioPlayer player) {
		this.owner = player;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(fromUser) {
			if (owner.player != null) {
				// Progress set from code calls back here with fromUser false, so this call does
				// not recurse.
				seekBar.setProgress(owner.player.getCurrentPosition());
				owner.player.getDuration();
				int currentPosition = progress;
				owner.player.seekTo(currentPosition);
				if (owner.timeLabel != null) {
					owner.timeLabel
							.setText(owner.formatTime(currentPosition));
				}
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int currentPosition = 0;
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
