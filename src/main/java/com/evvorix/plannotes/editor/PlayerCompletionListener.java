/*
 * Passes the player's completion event to the owner's PlaybackCallback; with no callback set, the
 * event is dropped.
 */
package com.evvorix.plannotes.editor;

import android.media.MediaPlayer;

final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final AudioPlayer owner;
	
	PlayerCompletionListener(AudioPlayer player) {
		this.owner = player;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaPlayer) {
		if(owner.callback != null) {
			owner.callback.onPlaybackFinished();
		}
	}
}
