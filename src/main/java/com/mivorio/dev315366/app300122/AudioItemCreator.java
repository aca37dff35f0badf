/*
 * Parcelable creator that rebuilds AudioItem objects from a Parcel through the parcel constructor
 * and allocates AudioItem arrays.
 */
package com.mivorio.dev315366.app300122;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AudioItem(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AudioItem[i];
    }
}
