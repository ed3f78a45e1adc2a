package com.evvorix.plannotes.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioNote extends Note {
	// path of the recorded audio file
	private String path;

	public AudioNote() {
		setType(3);
	}

	@Override
	public final void setValue(final Object data) {
		this.path = (String) data;
	}

	@Override
	public final Object getValue() {
		return this.path;
	}

	// Parcelable interface implementation to allow "reconstructing" from
	// a parcel as well as transferring to a parcel

	public static final Parcelable.Creator<AudioNote> CREATOR = new AudioNoteCreator();

	public AudioNote(final Parcel in) {
		super(in);
		this.path = in.readString();
	}

	@Override
	public void writeToParcel(final Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(path);
	}
}
