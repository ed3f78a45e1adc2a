package com.evvorix.plannotes.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UrlNote extends Note {
	private String url;

	public UrlNote() {
		// Type 2 marks a URL note.
		setType(2);
	}

	@Override
	public final void setValue(final Object data) {
		// Any non-String value throws ClassCastException.
		this.url = (String) data;
	}

	@Override
	public final Object getValue() {
		return this.url;
	}

	// Parcelable interface implementation to allow "reconstructing" from
	// a parcel as well as transferring to a parcel

	public static final Parcelable.Creator<Note> CREATOR = new UrlNoteCreator();

	public UrlNote(final Parcel in) {
		super(in);
		// Read after the base fields, matching the order writeToParcel uses.
		this.url = in.readString();
	}

	@Override
	public void writeToParcel(final Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(url);
	}
}
