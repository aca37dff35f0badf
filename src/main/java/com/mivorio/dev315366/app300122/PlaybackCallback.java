package com.mivorio.dev315366.app300122;

/** Receives the result of the playback service's source lookup: the resolved url and a fallback. */
interface PlaybackCallback {
    void onSourceResolved(String url, String fallbackUrl);
}
