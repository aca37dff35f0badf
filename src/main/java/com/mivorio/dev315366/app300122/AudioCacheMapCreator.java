/*
 * Parcelable creator that rebuilds AudioCacheMap objects from a Parcel through its parcel
 * constructor and allocates AudioCacheMap arrays.
 */
package com.mivorio.dev315366.app300122;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AudioCacheMap(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AudioCacheMap[i];
    }
}
