package com.evvorix.plannotes.editor;

/**
 * Receives a notification when playback of an <code>AudioPlayer</code>
 * has finished.
 * @see AudioPlayer
 */
public interface PlaybackCallback {
	/**
	 * Called from the completion listener, and only when a callback has been set.
	 */
	public void onPlaybackFinished();
}
