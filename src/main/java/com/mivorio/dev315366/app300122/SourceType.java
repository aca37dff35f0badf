package com.mivorio.dev315366.app300122;

/**
 * Where a track comes from: the type AudioItem.getType() returns. The track arrays
 * (R.array.Radio41679_track_types) and the saved playlist name a type by its constant's name.
 * URI is a file at a remote address, which can be downloaded and cached; STREAM a live stream;
 * ASSET a file shipped in the app's assets, relative to the playlist's folder; PLAYLIST an .m3u
 * playlist (shipped or remote) that PlaylistBuilder expands into the tracks it lists.
 */
enum SourceType {
    URI, STREAM, ASSET, PLAYLIST;

    boolean isLiveStream() {
        return this == STREAM;
    }

    boolean isAsset() {
        return this == ASSET;
    }

    boolean isDownloadable() {
        return this == URI;
    }

    boolean isExpandable() {
        return this == PLAYLIST;
    }
}
