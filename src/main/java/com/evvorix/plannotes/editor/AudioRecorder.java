/*
 * Records microphone audio into an MPEG-4 file whose default path is the app's temporary folder
 * plus a timestamp. setRecording(true) creates and prepares the MediaRecorder if needed and starts
 * it. setRecording(false) stops and releases it. isRecording reports the flag those two paths set.
 */
package com.evvorix.plannotes.editor;

import android.media.MediaRecorder;
import android.util.Log;

import com.evvorix.plannotes.app.PlanNotesApp;

import java.io.IOException;

/**
 * This class is responsible for recording all audio notes. The default format
 * is <code>MPEG-4 (.mp4)</code>.
 */
public final class AudioRecorder {
	
	private MediaRecorder recorder = null;
	private String outputPath = null;
	private boolean recording = false;
	/**
	 * The timestamp is read once per instance, so every recording from one recorder goes to the
	 * same default path unless setOutputPath changes it.
	 */
	private int fileId = PlanNotesApp.currentTimeStamp();
	
	/**
	 * Creates a recorder that writes to a new file in the temporary folder.
	 */
	public AudioRecorder() {
		outputPath = new StringBuilder(PlanNotesApp.getTempPath())
			.append(fileId).append(".mp4").toString();
	}

	public final String getOutputPath() {
		return outputPath;
	}

	public final void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}
	
	public final void setRecording(boolean value) {
		if(value) {
			if(recorder == null) {
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			}
			recorder.setOutputFile(outputPath);
			try {
				// The flag is set only after prepare succeeds; on failure the recorder is released
				// and start is skipped, so isRecording stays false.
				recorder.prepare();
				recording = true;
			} catch (IOException e) {
				Log.e("", "prepare() failed");
				releaseRecorder();
				return;
			}
			recorder.start();
		} else {
			if(recorder != null) {
				recording = false;
				try {
					recorder.stop();
				} catch (RuntimeException e) {
					Log.e("", "stop() failed");
				}
				recorder.release();
				recorder = null;
			}
		}
	}
	
	public final void releaseRecorder() {
		if(recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
	
	public final boolean isRecording() {
		return recording;
	}
}
