/*
 * WebView client that reports page load errors to the user as a short toast: the word Error
 * followed by the description the WebView supplies.
 */
package com.evvorix.plannotes.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public final class ErrorWebViewClient extends WebViewClient {

	ProgressDialog progressDialog = null;

	Context context;

	public ErrorWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Toast.makeText(context, "Error: " + description, Toast.LENGTH_SHORT).show();
	}
}
