/*
 * Shows a loading dialog with a progress bar while a WebView loads and dismisses it at 100
 * percent; its stop button halts loading. The dialog and its progress view are built once and
 * reused for every progress callback.
 */
package com.evvorix.plannotes.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.evvorix.plannotes.R;

public final class ProgressChromeClient extends WebChromeClient {

	private Activity activity;

	private ProgressDialogView progressView;

	/**
	 * Package-private, like loadingDialog, so StopLoadingClickListener can reach both.
	 */
	WebView webView;
	
	Dialog loadingDialog;
	

	public ProgressChromeClient(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
		loadingDialog = new Dialog(activity, R.style.ics_Dialog);

		progressView = (ProgressDialogView) LayoutInflater.from(activity).inflate(R.layout.progress_dialog, new LinearLayout(activity), false);
		progressView.setTitle(R.string.dialog_loading_title);
		progressView.setPositiveButton(activity.getString(R.string.dialog_loading_btn), new StopLoadingClickListener(this));
		loadingDialog.setContentView(progressView);
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		
		
		loadingDialog.show();

		// The bar is reset to 0 and then incremented by the reported percentage, so it shows that
		// value, 40 for 40.
		progressView.setProgress(0);
		// Activity progress runs from 0 to 10000, so a percentage is multiplied by 100.
		activity.setProgress(progress * 100);
		progressView.incrementProgress(progress);
		

		if (progress == 100 && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
