/*
 * Gathers six tags one setter at a time, each returning this so InfoLoadTask can chain them;
 * build() hands them to MediaMetadata's constructor in its own order.
 */
package com.mivorio.dev315366.app300122;

/** Collects a file's tags and builds its MediaMetadata. */
final class MediaInfoBuilder {
    /**
     * A tag left unset stays null, which MediaMetadata allows for every tag.
     */
    private String title, artist, album, year, duration, genre;

    MediaInfoBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    MediaInfoBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    MediaInfoBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    MediaInfoBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    MediaInfoBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    MediaInfoBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Each call makes a new object, never the shared empty() one, so an identity check against
     * empty() is false even when all tags are null.
     */
    MediaMetadata build() {
        return new MediaMetadata(title, artist, album, year, duration, genre);
    }
}
