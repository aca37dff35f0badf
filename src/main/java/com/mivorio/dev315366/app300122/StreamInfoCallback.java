package com.mivorio.dev315366.app300122;

/** Receives the stats of a stream server, or StreamInfo.empty() when there are none. */
interface StreamInfoCallback {
    void onTrackInfo(StreamInfo info);
}
