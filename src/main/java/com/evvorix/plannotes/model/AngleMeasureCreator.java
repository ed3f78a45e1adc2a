/*
 * Rebuilds AngleMeasure objects from a Parcel through their parcel constructor and allocates
 * AngleMeasure arrays for the Parcelable framework.
 */
package com.evvorix.plannotes.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AngleMeasureCreator implements Parcelable.Creator<AngleMeasure> {
	@Override
	public AngleMeasure createFromParcel(Parcel source) {
		return new AngleMeasure(source);
	}

	@Override
	public AngleMeasure[] newArray(int size) {
		return new AngleMeasure[size];
	}
}
