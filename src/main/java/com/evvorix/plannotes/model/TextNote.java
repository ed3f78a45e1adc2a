package com.evvorix.plannotes.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TextNote extends Note {
	// simple text note content
	private String content;

	/**
	 * Type 1 marks a text note.
	 */
	public TextNote() {
		super();
		setType(1);
	}

	@Override
	public final void setValue(final Object data) {
		// Any non-String value throws ClassCastException.
		this.content = (String) data;
	}

	@Override
	public final Object getValue() {
		return this.content;
	}

	// Parcelable interface implementation to allow "reconstructing" from
	// a parcel as well as transferring to a parcel

	public static final Parcelable.Creator<Note> CREATOR = new TextNoteCreator();

	public TextNote(final Parcel in) {
		super(in);
		// Read after the base fields, matching the order writeToParcel uses.
		this.content = in.readString();
	}

	@Override
	public void writeToParcel(final Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(content);
	}
}
