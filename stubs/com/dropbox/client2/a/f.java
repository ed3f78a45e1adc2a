package com.dropbox.client2.a;

/* Stand-in for the Dropbox SDK's DropboxPartialFileException (transfer canceled), kept under its short name. */
public class f extends a_2 {
	public f(String message) {
		super(message);
	}
}
