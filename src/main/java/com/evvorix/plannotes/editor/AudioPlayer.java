package com.evvorix.plannotes.editor;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

/**
 * This class represents an audio player.
 * Playback related callback and events are received by
 * the internal players and dispatched from this class.
 * @see MediaPlayer
 */
public final class AudioPlayer implements MediaController.MediaPlayerControl {
	
	private final String tag = "AudioHelper";
	private String source = null;
	MediaPlayer player = null;
	TextView timeLabel;
	SeekBar seekBar;
	/**
	 * Created on the constructing thread, so progressUpdater runs there even when PlaybackThread
	 * posts it.
	 */
	Handler handler = new Handler();
	MediaPlayer.OnPreparedListener onPreparedCallback;
	PlaybackCallback callback;
	
	private MediaPlayer.OnPreparedListener internalPreparedListener = new PlayerPreparedListener(this);
	private MediaPlayer.OnCompletionListener completionListener = new PlayerCompletionListener(this);
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);
	Runnable progressUpdater = new ProgressUpdater(this);

	private StringBuilder timeBuilder;
	private Formatter formatter;
	
 	/**
 	 * Creates an <code>AudioPlayer</code> object. Requires file path, a 
 	 * {@link TextView} reference for displaying the playback time, and
 	 * a {@link SeekBar} reference for navigating through the audio track.
 	 * @param path an audio file path
 	 * @param label a <code>TextView</code> object
 	 * @param bar a <code>SeekBar</code> object
 	 */
	public AudioPlayer(String path, TextView label, SeekBar bar) {
		// The formatter appends into timeBuilder, and formatTime empties the builder before each
		// call.
		timeBuilder = new StringBuilder();
		formatter = new Formatter(timeBuilder, Locale.getDefault());
		
		source = path;
		timeLabel = label;
		seekBar = bar;
		seekBar.setOnSeekBarChangeListener(seekListener);
		player = new MediaPlayer();
		player.setOnPreparedListener(internalPreparedListener);
		player.setOnCompletionListener(completionListener);
		// If setDataSource or prepare fails, player stays null; the null-checked methods then
		// return 0 or false, or do nothing.
		try {
			player.setDataSource(source);
			player.prepare();
		} catch (IOException e) {
			Log.e(tag, "prepare() failed");
			player.release();
			player = null;
		}
	}
	
	@Override
	public final void start() {
		if(player != null) {
			player.start();
			// Each call starts a new poller, which ends once the player stops playing or is
			// released.
			new PlaybackThread(this).start();
		}
	}

	@Override
	public final void pause() {
		if(player != null) {
			player.pause();
		}
	}

	@Override
	public final int getDuration() {
		return player.getDuration();
	}

	@Override
	public final int getCurrentPosition() {
		if(player != null) {
			return player.getCurrentPosition();
		} else
			return 0;
	}

	@Override
	public final void seekTo(int position) {
		player.seekTo(position);
	}

	@Override
	public final boolean isPlaying() {
		if(player != null) {
			return player.isPlaying();
		} else
			return false;
	}

	@Override
	public final int getBufferPercentage() {
		return 0;
	}

	@Override
	public final boolean canPause() {
		return true;
	}

	@Override
	public final boolean canSeekBackward() {
		return true;
	}

	@Override
	public final boolean canSeekForward() {
		return true;
	}

	@Override
	public final int getAudioSessionId() {
		return player.getAudioSessionId();
	}
	
	/**
	 * Releases the internal player and all its resources.
	 */
	public final void releasePlayer() {
		if(player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
	
	/**
	 * Assigns a <code>PlaybackCallback</code> object to the player.
	 * @param callback a <code>PlaybackCallback</code> object
	 */
	public final void setCallback(PlaybackCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Helper method to format an <code>int</code>-valued time, interpreted as milliseconds,
	 * into a time string suitable for display in the playback time display on the 
	 * player UI. The format is intelligent in that only the necessary time units
	 * are included. For example, for durations less than <code>1hr</code>, only
	 * minutes and seconds are displayed.
	 * @param milliseconds position in milliseconds
	 * @return formatted time/position string
	 */
	String formatTime(int milliseconds) {
		// Example: 3725000 ms gives 1 hour, 2 minutes and 5 seconds, so "1:02:05"; 65000 ms gives
		// "01:05". Hours are not zero-padded.
		int secondsRemainder = (milliseconds / 1000) % 60;
		int minutes = (milliseconds / 1000 / 60) % 60;
		int hours = (milliseconds / 1000 / 3600);
		// Without this reset the result would also hold every earlier formatted time.
		timeBuilder.setLength(0);
		return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, secondsRemainder).toString() 
				: formatter.format("%02d:%02d", minutes, secondsRemainder).toString();
	}
}
