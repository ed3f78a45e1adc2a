/*
 * Stop-button handler for the loading dialog: it halts the owner's WebView load and dismisses the
 * owner's loading dialog.
 */
package com.evvorix.plannotes.view;

import android.view.View;

final class StopLoadingClickListener implements View.OnClickListener {

	final ProgressChromeClient owner;
	
	StopLoadingClickListener(ProgressChromeClient owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.webView.stopLoading();
		owner.loadingDialog.dismiss();
	}
}
