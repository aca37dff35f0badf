/*
 * Mutable builder for AudioItem: same-package code sets the fields directly, then build hands the
 * builder to AudioItem's constructor. Defaults are empty strings, a URI source type and a duration
 * of zero.
 */
package com.mivorio.dev315366.app300122;

public final class AudioItemBuilder {
    String album;
    String artist;
    String artworkUri;
    int duration;
    String id;
    SourceType sourceType;
    String title;
    String uri;

    public AudioItemBuilder() {
        this.id = "";
        this.uri = "";
        this.title = "";
        this.sourceType = SourceType.URI;
        this.artist = "";
        this.album = "";
        this.artworkUri = "";
        this.duration = 0;
    }

    /**
     * Copies every field of an existing item so a caller can change one field, such as the title,
     * and rebuild; a null item throws NullPointerException.
     */
    public AudioItemBuilder(AudioItem audioItem) {
        this.id = "";
        this.uri = "";
        this.title = "";
        this.sourceType = SourceType.URI;
        this.artist = "";
        this.album = "";
        this.artworkUri = "";
        this.duration = 0;
        this.id = audioItem.id;
        this.uri = audioItem.uri;
        this.title = audioItem.title;
        this.sourceType = audioItem.sourceType;
        this.artist = audioItem.artist;
        this.album = audioItem.album;
        this.artworkUri = audioItem.artworkUri;
        this.duration = audioItem.duration;
    }

    public final AudioItem build() {
        return new AudioItem(this, (byte) 0);
    }
}
