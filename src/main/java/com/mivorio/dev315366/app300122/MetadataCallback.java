package com.mivorio.dev315366.app300122;

/** Receives the tags of a file, or MediaMetadata.empty() when they could not be read. */
interface MetadataCallback {
    void onMetadataResult(MediaMetadata metadata);
}
