package com.dropbox.client2;

import com.dropbox.client2.a.a_2;
import com.dropbox.client2.a.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/* Stand-in for the Dropbox SDK's UploadRequest, kept under its short name: a() stores the file
 * in the local Dropbox folder, overwriting it, and returns its metadata. */
public final class i {
	private final File file;
	private final InputStream in;
	private final long length;
	private final ProgressListener listener;

	i(File file, InputStream in, long length, ProgressListener listener) {
		this.file = file;
		this.in = in;
		this.length = length;
		this.listener = listener;
	}

	public f a() throws a_2 {
		file.getParentFile().mkdirs();
		try {
			// Writes a local file; the SDK's upload sends it to Dropbox.
			DropboxAPI.copy(in, new FileOutputStream(file), length, listener);
		} catch (IOException e) {
			throw new c(e.toString());
		}
		return DropboxAPI.entry(file);
	}
}
