/*
 * Opens GalleryListActivity without a transition animation, then finishes the loading activity.
 */
package com.evvorix.plannotes.activity;

import android.content.Intent;

/**
 * Runnable for loading and starting GalleryListActivity
 *
 */
final class LoadGalleryTask implements Runnable {

    final LoadActivity activity;

    LoadGalleryTask(LoadActivity loadActivity) {
        this.activity = loadActivity;
    }

    @Override
    public final void run() {
        Intent galleryIntent = new Intent(this.activity.getApplicationContext(), GalleryListActivity.class);
        galleryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(galleryIntent, 1);
        // Finishing right after the start removes the loading screen from the back stack, so Back
        // from the gallery does not return to it.
        activity.finish();
    }
}
