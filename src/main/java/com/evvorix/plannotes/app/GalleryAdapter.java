/*
 * Backs the gallery grid. Each position pairs an image path and a title taken from two parallel
 * lists. Each row shows a square, centre-cropped thumbnail, loaded through ImageLoader, with its
 * title. Row views are recycled, and the GalleryViewHolder stored in each view's tag avoids
 * repeated lookups.
 */
package com.evvorix.plannotes.app;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvorix.plannotes.R;
import com.evvorix.plannotes.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public final class GalleryAdapter extends BaseAdapter {
    private List<String> imagePaths = new ArrayList<String>();
    private List<String> titles = new ArrayList<String>();
    private LayoutInflater inflater;
    public ImageLoader imageLoader;
    /**
     * Starts as 105 in dp units; the constructor converts it to pixels.
     */
    private float itemSize = 105;

    public GalleryAdapter(Context context, List<String> pathList, List<String> titleList) {
        inflater = LayoutInflater.from(context);
        imagePaths = pathList;
        // Both lists are kept by reference. getCount uses only imagePaths, so titleList needs at
        // least as many entries, or getView throws IndexOutOfBoundsException.
        titles = titleList;
        imageLoader = new ImageLoader(context);
        // Converts 105 dp to pixels using the system display metrics; at density 2.0, for example,
        // it becomes 210 px.
        itemSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemSize, Resources.getSystem().getDisplayMetrics());
    }

    @Override
    public final int getCount() {
        return imagePaths.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself rather than a data object.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        GalleryViewHolder holder;
        // Only a new row view is inflated and given a holder; a recycled view reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gallery_item, null);
            holder = new GalleryViewHolder();
            convertView.setTag(holder);

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.img);
            // The cast to int truncates; for example, 157.5 px at density 1.5 becomes 157 px.
            holder.thumbnail.setLayoutParams(new RelativeLayout.LayoutParams((int) itemSize, (int) itemSize));

            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.title = (TextView) convertView.findViewById(R.id.title);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }
        // Runs for both new and recycled rows, so a reused row is rebound to this position's image
        // and title.
        imageLoader.displayImage(imagePaths.get(position).toString(), holder.thumbnail);
        holder.title.setText(titles.get(position).toString());
        return convertView;
    }
}
