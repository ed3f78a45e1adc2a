package com.dropbox.client2;

/* Stand-in for the Dropbox SDK's ProgressListener: told the bytes sent so far while a file uploads. */
public abstract class ProgressListener {
	public abstract void onProgress(long bytes, long total);
}
