package com.mivorio.dev315366.app300122;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of the file at the first uri (an http(s) url or a local path) in the background and reports
 * them to the callback unless cancelled; MediaMetadata.empty() when they can't be read.
 */
final class InfoLoadTask extends AsyncTask<String, Void, MediaMetadata> implements Cancelable {
    private MetadataCallback callback;

    InfoLoadTask(MetadataCallback callback) {
        this.callback = callback;
    }

    @Override
    protected MediaMetadata doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uris[0].startsWith("http://") || uris[0].startsWith("https://")) {
                retriever.setDataSource(uris[0], new HashMap<String, String>());
            } else {
                retriever.setDataSource(uris[0]);
            }
            // The same keys as ExtractMetadataTask: artist falls back to the album artist.
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new MediaInfoBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return MediaMetadata.empty();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        this.callback = null;
    }

    @Override
    protected void onPostExecute(MediaMetadata metadata) {
        if (!isCancelled() && this.callback != null) {
            this.callback.onMetadataResult(metadata);
        }
    }
}
