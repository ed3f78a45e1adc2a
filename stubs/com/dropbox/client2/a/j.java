package com.dropbox.client2.a;

/* Stand-in for the Dropbox SDK's DropboxUnlinkedException (session not linked), kept under its short name. */
public class j extends a_2 {
	public j(String message) {
		super(message);
	}
}
