package com.dropbox.client2.a;

/* Stand-in for the Dropbox SDK's DropboxIOException (network or local file error), kept under its short name. */
public class c extends a_2 {
	public c(String message) {
		super(message);
	}
}
