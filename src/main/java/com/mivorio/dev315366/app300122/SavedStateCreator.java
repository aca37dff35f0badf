/*
 * Rebuilds SlidingPanel$SavedState objects from a Parcel and makes typed arrays of them, as the
 * Parcelable creator used when restoring state.
 */
package com.mivorio.dev315366.app300122;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The CREATOR of SlidingPanel$SavedState.
 */
final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new SlidingPanel$SavedState(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SlidingPanel$SavedState[size];
    }
}
