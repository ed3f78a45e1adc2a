package com.evvorix.plannotes.activity;

/**
 * Simple runnable task for refreshing the recording timer
 *
 */
final class PlanNoteRefreshTask implements Runnable {

    final PlanNoteActivity activity;

    PlanNoteRefreshTask(PlanNoteActivity planNoteActivity) {
        this.activity = planNoteActivity;
    }

    @Override
    public final void run() {
        //Refresh the recording timer each second
        activity.updateRecordTimer();
    }
}
