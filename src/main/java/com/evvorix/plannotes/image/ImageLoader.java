package com.evvorix.plannotes.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import com.evvorix.plannotes.app.AppUtils;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * ImageLoader puts the thumbnail of a plan image into an image view. The image is decoded
 * off the UI thread and kept in a memory cache; a view reused for another image meanwhile is left alone.
 */
public final class ImageLoader {

	/**
	 * Sized in bytes at one eighth of the maximum heap, so a 256 MB heap gives a 32 MB cache.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String path, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	/**
	 * Weak keys let discarded views go. The value is the last path asked for each view.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public final void displayImage(final String path, final ImageView imageView) {
		// Recorded before any return, so a decode still running for an older path sees that it is
		// stale.
		imageViews.put(imageView, path);
		Bitmap cached = cache.get(path);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Cleared so a reused view does not show its previous image while decoding.
		imageView.setImageDrawable(null);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = AppUtils.decodeSampledBitmap(new File(path));
				// A failed decode caches nothing and leaves the view blank.
				if (bitmap == null) {
					return;
				}
				cache.put(path, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Set only when the view still wants this path; otherwise the view was
						// reused meanwhile.
						if (path.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
