/*
 * Handles ad events for the note activity. When an ad arrives, it shows the ad popup centred over
 * the root view. When the ad opens a full screen or leaves the app, it tears the ad down.
 */
package com.evvorix.plannotes.activity;

import android.view.Gravity;
import android.view.View;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.evvorix.plannotes.R;

final class PlanNoteAdListener implements AdListener {

    final PlanNoteActivity activity;

    PlanNoteAdListener(PlanNoteActivity planNoteActivity) {
        this.activity = planNoteActivity;
    }

    @Override
    public final void onReceiveAd(Ad ad) {
        activity.adPopup.showAtLocation(activity.findViewById(R.id.root_view), Gravity.CENTER, 0, 0);
    }

    @Override
    public final void onPresentScreen(Ad ad) {
        if (activity.adView != null) {
            hideAd();
        }
    }

    @Override
    public final void onLeaveApplication(Ad ad) {
        if (activity.adView != null) {
            hideAd();
        }
    }

    /**
     * Tears down in this order: hide and release the ad view, hide the marker, restore the layout,
     * dismiss the popup, toggle the top bar. Each caller checks adView for null first.
     */
    private void hideAd() {
        activity.adView.setVisibility(View.GONE);
        activity.adView.release();
        activity.hideMarker();
        activity.restoreLayout();
        activity.adPopup.dismiss();
        activity.toggleTopBar();
    }

    /**
     * A failed ad request leaves the layout and popup as they are.
     */
    @Override
    public final void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
    }

    /**
     * Closing the ad's full screen only releases the ad view; the popup is not dismissed here.
     */
    @Override
    public final void onDismissScreen(Ad ad) {
        if (activity.adView != null) {
            activity.adView.release();
        }
    }
}
