/*
 * When the ad popup is dismissed, releases the ad view if one exists, then hides the marker and
 * toggles the top bar.
 */
package com.evvorix.plannotes.activity;

import android.widget.PopupWindow;

final class PopupDismissListener implements PopupWindow.OnDismissListener {

    final PlanNoteActivity activity;

    PopupDismissListener(PlanNoteActivity planNoteActivity) {
        this.activity = planNoteActivity;
    }

    @Override
    public final void onDismiss() {
        if (activity.adView != null) {
            activity.adView.release();
        }
        activity.hideMarker();
        activity.toggleTopBar();
    }

}
