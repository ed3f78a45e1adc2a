/*
 * After preparation, calls the owner's optional prepared listener, then resets the seek bar to
 * zero with the track duration in milliseconds as its maximum, and shows 00:00.
 */
package com.evvorix.plannotes.editor;

import android.media.MediaPlayer;

final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
	
	final AudioPlayer owner;
	
	PlayerPreparedListener(AudioPlayer player) {
		this.owner = player;
	}

	@Override
	public final void onPrepared(MediaPlayer mediaPlayer) {
		if(owner.onPreparedCallback != null) {
			owner.onPreparedCallback.onPrepared(owner.player);
		}
		owner.seekBar.setProgress(0);
		owner.seekBar.setMax(owner.player.getDuration());
		owner.timeLabel
				.setText(owner.formatTime(0));
	}
}
