package com.dropbox.client2.a;

/* Stand-in for the Dropbox SDK's DropboxFileSizeException (file too big), kept under its short name. */
public class b extends a_2 {
	public b(String message) {
		super(message);
	}
}
