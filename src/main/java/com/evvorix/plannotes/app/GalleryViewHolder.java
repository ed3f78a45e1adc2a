package com.evvorix.plannotes.app;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolder - keep references to children views to avoid unnecessary "findViewById" calls.
 *
 */
final class GalleryViewHolder {
    /**
     * Stored as the row view's tag by GalleryAdapter.
     */
    ImageView thumbnail;
    TextView title;
}
