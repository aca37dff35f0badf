/*
 * Parcelable creator that rebuilds a Playlist through its Parcel constructor and makes Playlist
 * arrays of the requested size.
 */
package com.mivorio.dev315366.app300122;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
    PlaylistCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new Playlist(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new Playlist[i];
    }
}
