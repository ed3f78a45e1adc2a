/*
 * Rebuilds AudioNote objects from a Parcel through their parcel constructor and allocates
 * AudioNote arrays for the Parcelable framework.
 */
package com.evvorix.plannotes.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioNoteCreator implements Parcelable.Creator<AudioNote> {
	@Override
	public AudioNote createFromParcel(Parcel source) {
		return new AudioNote(source);
	}
	@Override
	public AudioNote[] newArray(int size) {
		return new AudioNote[size];
	}
}
