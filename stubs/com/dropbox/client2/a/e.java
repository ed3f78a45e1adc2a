package com.dropbox.client2.a;

/* Stand-in for the Dropbox SDK's DropboxParseException (bad answer), kept under its short name. */
public class e extends a_2 {
	public e(String message) {
		super(message);
	}
}
