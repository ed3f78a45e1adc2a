/*
 * Shrinks the gallery canvas about its centre as the sliding menu closes, using a scale of 0.75 +
 * 0.25 × percentOpen.
 */
package com.evvorix.plannotes.activity;

import android.graphics.Canvas;

import com.slidingmenu.lib.SlidingMenu;

final class GalleryCanvasTransformer implements SlidingMenu.CanvasTransformer {
    final GalleryListActivity activity;

    GalleryCanvasTransformer(GalleryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void transformCanvas(Canvas canvas, float percentOpen) {
        // For example, 0 gives 0.75, 0.5 gives 0.875 and 1 gives full size.
        float scale = (float) (percentOpen*0.25 + 0.75);
        canvas.scale(scale, scale, canvas.getWidth()/2, canvas.getHeight()/2);
    }
}
