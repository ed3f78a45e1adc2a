package com.evvorix.plannotes.dropbox;

import com.dropbox.client2.ProgressListener;
import com.evvorix.plannotes.app.LogUtil;

/**
 * Follows the Dropbox upload of a shared plan in the log.
 */
final class UploadListener extends ProgressListener {

	final SharePicNoteTask task;

	UploadListener(SharePicNoteTask task) {
		this.task = task;
	}

	@Override
	public final void onProgress(long bytes, long total) {
		LogUtil.writeLog("SharePicNote  uploaded " + bytes + " of " + total + " bytes");
	}
}
