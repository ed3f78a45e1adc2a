// Stand-in for the AdMob SDK's com.google.ads.AdView (not served): a blank view; loadAd posts onReceiveAd to the
// main looper, a() (the short name of destroy) destroys the ad, release() frees its listener.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
	private AdListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		// Always reports an ad; the SDK's AdView fetches one, which may fail.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onReceiveAd(AdView.this);
				}
			}
		});
	}

	public void a() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}

	public void release() {
		listener = null;
	}
}
