package com.dropbox.client2.a;

/* Stand-in for the Dropbox SDK's DropboxServerException: b is the HTTP status, a the error body. */
public class h extends a_2 {
	public final int b;
	public final Error a;

	public h(int status, String error) {
		super(error);
		b = status;
		a = new Error(error);
	}

	/* Error body: a is the error, b the message meant for the user (none here) */
	public static final class Error {
		public final String a;
		public String b;

		Error(String error) {
			a = error;
		}
	}
}
