/*
 * Background ticker for audio recording: once a second, while a recorder exists and reports that
 * it is recording, it posts the activity's timerTask to the activity's handler. An interrupt ends
 * the thread.
 */
package com.evvorix.plannotes.activity;

final class PlanNoteTickThread extends Thread {
	final PlanNoteActivity activity;

	PlanNoteTickThread(PlanNoteActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			while ((activity.audioRecorder != null) && activity.audioRecorder.isRecording()) {
			    sleep(1000);
			    activity.handler.post(
			            activity.timerTask
			            );
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
