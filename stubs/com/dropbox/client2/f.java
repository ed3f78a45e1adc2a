package com.dropbox.client2;

/* Stand-in for the Dropbox SDK's Entry (file metadata), kept under its short name:
 * d is a folder, e the modified time ("EEE, dd MMM yyyy kk:mm:ss ZZZZZ"), m deleted. */
public final class f {
	public boolean d;
	public String e;
	public boolean m;
}
