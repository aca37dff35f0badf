package com.mivorio.dev315366.app300122;

/** The stats of a Shoutcast stream server, as its 7.html page gives them. */
final class StreamInfo {
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    private final int listeners, status, peakListeners, maxListeners, uniqueListeners, bitrate;
    private final String description;

    StreamInfo(int listeners, int status, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String description) {
        this.listeners = listeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.description = description;
    }

    /** The one "no data" result; callers compare it by identity. */
    static StreamInfo empty() {
        return EMPTY;
    }

    int getListeners() {
        return listeners;
    }

    /** Non-zero when the stream is up. */
    int getStatus() {
        return status;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getBitrate() {
        return bitrate;
    }

    /** The song or stream title now on air; never null. */
    String getDescription() {
        return description;
    }
}
