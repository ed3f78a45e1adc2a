/*
 * Rebuilds LineMeasure objects from a Parcel through their parcel constructor and allocates
 * LineMeasure arrays for the Parcelable framework.
 */
package com.evvorix.plannotes.model;

import android.os.Parcel;
import android.os.Parcelable;

final class LineMeasureCreator implements Parcelable.Creator<LineMeasure> {
	@Override
	public LineMeasure createFromParcel(Parcel source) {
		return new LineMeasure(source);
	}

	@Override
	public LineMeasure[] newArray(int size) {
		return new LineMeasure[size];
	}
}
