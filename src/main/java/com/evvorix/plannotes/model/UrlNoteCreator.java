/*
 * Rebuilds UrlNote objects from a Parcel and allocates UrlNote arrays, both typed as Note for the
 * Parcelable framework.
 */
package com.evvorix.plannotes.model;

import android.os.Parcel;
import android.os.Parcelable;

final class UrlNoteCreator implements Parcelable.Creator<Note> {
	@Override
	public Note createFromParcel(Parcel source) {
		return new UrlNote(source);
	}
	@Override
	public Note[] newArray(int size) {
		return new UrlNote[size];
	}
}
