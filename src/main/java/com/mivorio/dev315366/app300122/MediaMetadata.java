package com.mivorio.dev315366.app300122;

/** The tags of one media file; any tag may be null. Built by MediaInfoBuilder. */
final class MediaMetadata {
    private static final MediaMetadata EMPTY = new MediaMetadata(null, null, null, null, null, null);

    private final String title, artist, album, year, duration, genre;

    MediaMetadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /** The one "no tags" result; callers compare it by identity. */
    static MediaMetadata empty() {
        return EMPTY;
    }

    String getTitle() {
        return title;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
