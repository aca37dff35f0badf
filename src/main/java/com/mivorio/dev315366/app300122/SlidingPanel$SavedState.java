/*
 * Saved view state holding one int; writeToParcel writes the base state then the int, and the
 * Parcel constructor reads them back in the same order.
 */
package com.mivorio.dev315366.app300122;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState
extends View.BaseSavedState {
    int value;

    public static final Parcelable.Creator CREATOR = new SavedStateCreator();

    private SlidingPanel$SavedState(Parcel in) {
        super(in);
        this.value = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.value);
    }

    SlidingPanel$SavedState(Parcel parcel, byte b) {
        this(parcel);
    }
}
