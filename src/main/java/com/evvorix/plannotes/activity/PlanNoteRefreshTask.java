package com.evvorix.plannotes.activity;

/**
 * Simple runnable task for loading Gallery background image
 *
 */
final class PlanNoteRefreshTask implements Runnable {

    /**
     * Despite the comment below, run only calls updateRecordTimer.
     */
    final PlanNoteActivity activity;

    PlanNoteRefreshTask(PlanNoteActivity planNoteActivity) {
        this.activity = planNoteActivity;
    }

    @Override
    public final void run() {
        //Refresh the gallery Background with any new info
        activity.updateRecordTimer();
    }
}
