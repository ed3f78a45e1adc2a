package com.dropbox.client2.a;

/* Stand-in for the Dropbox SDK's DropboxException (base of all its errors), kept under its short name. */
public class a_2 extends Exception {
	public a_2(String message) {
		super(message);
	}
}
