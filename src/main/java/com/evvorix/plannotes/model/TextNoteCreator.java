/*
 * Rebuilds TextNote objects from a Parcel and allocates TextNote arrays, both typed as Note for
 * the Parcelable framework.
 */
package com.evvorix.plannotes.model;

import android.os.Parcel;
import android.os.Parcelable;

final class TextNoteCreator implements Parcelable.Creator<Note> {
	@Override
	public Note createFromParcel(Parcel source) {
		return new TextNote(source);
	}
	@Override
	public Note[] newArray(int size) {
		return new TextNote[size];
	}
}
