package com.mivorio.dev315366.app300122;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One track of a playlist. Its uri is a stream or file address, or for an asset a file name
 * relative to the playlist's folder. The id names the track for its whole life: it stays when the
 * playback service rebuilds the item with a new now-playing text, so identity goes by id.
 */
public class AudioItem implements Playable, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    private static final AudioItem EMPTY = new AudioItem("", "", "", SourceType.URI);

    String id;
    String uri;
    String title;
    SourceType sourceType;
    String artist;
    String album;
    String albumArtist = "";
    String year = "";
    String artworkUri;
    String details = "";
    int duration;

    /** A track as the track arrays or a playlist file list it; its id is its uri. */
    AudioItem(String uri, String title, String details, SourceType sourceType) {
        this(new AudioItemBuilder(), (byte) 0);
        this.id = uri;
        this.uri = uri;
        this.title = title;
        this.details = details;
        this.sourceType = sourceType;
    }

    AudioItem(AudioItemBuilder builder, byte unused) {
        this.id = builder.id;
        this.uri = builder.uri;
        this.title = builder.title;
        this.sourceType = builder.sourceType;
        this.artist = builder.artist;
        this.album = builder.album;
        this.artworkUri = builder.artworkUri;
        this.duration = builder.duration;
    }

    AudioItem(Parcel parcel, byte unused) {
        this.id = parcel.readString();
        this.uri = parcel.readString();
        this.title = parcel.readString();
        this.sourceType = SourceType.valueOf(parcel.readString());
        this.artist = parcel.readString();
        this.album = parcel.readString();
        this.albumArtist = parcel.readString();
        this.artworkUri = parcel.readString();
        this.details = parcel.readString();
        this.duration = parcel.readInt();
    }

    /** The "no item" sentinel, never null; it is the same as no track of a playlist. */
    static AudioItem empty() {
        return EMPTY;
    }

    /** True when both are null, or both name the same track. */
    static boolean isSameItem(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameAs(b);
    }

    boolean isSameAs(AudioItem other) {
        return other != null && id.equals(other.id);
    }

    String getId() {
        return id;
    }

    String getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    /** The track's description, shown under its track info. */
    String getDetails() {
        return details;
    }

    String getAlbum() {
        return album;
    }

    String getAlbumArtist() {
        return albumArtist;
    }

    String getTrackArtist() {
        return artist;
    }

    String getYear() {
        return year;
    }

    SourceType getType() {
        return sourceType;
    }

    boolean isAsset() {
        return sourceType.isAsset();
    }

    boolean isDownloadable() {
        return sourceType.isDownloadable();
    }

    /** Only a remote file is cached; a stream has no end and an asset is already local. */
    boolean isCacheable() {
        return sourceType.isDownloadable();
    }

    /** The key the cache files the track under: its address. */
    String getKey() {
        return uri;
    }

    /** Where the audio cache keeps the track's file (the same path for every cache map). */
    File getCacheFile() {
        return new File(AudioCacheMap.EMPTY.getUrl(getKey()));
    }

    /** A stream's or remote file's address means something to others; an asset's name does not. */
    boolean hasShareableUri() {
        return sourceType.isLiveStream() || sourceType.isDownloadable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(uri);
        parcel.writeString(title);
        parcel.writeString(sourceType.name());
        parcel.writeString(artist);
        parcel.writeString(album);
        parcel.writeString(albumArtist);
        parcel.writeString(artworkUri);
        parcel.writeString(details);
        parcel.writeInt(duration);
    }
}
