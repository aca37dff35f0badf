/*
 * Reads tag metadata from an asset file descriptor on a background thread and delivers a
 * MediaMetadata to a MetadataCallback on the main thread. A null descriptor or any extraction
 * failure yields MediaMetadata.empty(). Cancelling the task drops the callback, so a cancelled
 * task does not report.
 */
package com.mivorio.dev315366.app300122;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class ExtractMetadataTask extends AsyncTask implements Cancelable {
    private MetadataCallback callback;

    public ExtractMetadataTask(MetadataCallback metadataCallback) {
        this.callback = metadataCallback;
    }

    private static MediaMetadata extractMetadata(AssetFileDescriptor... assetFileDescriptorArr) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // Only the first descriptor is read; a null one skips extraction and only releases the
        // retriever.
        if (assetFileDescriptorArr[0] != null) {
            try {
                AssetFileDescriptor assetFileDescriptor = assetFileDescriptorArr[0];
                // The offset and length limit reading to the descriptor's slice, as needed for
                // assets stored inside the APK.
                mediaMetadataRetriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                // Artist falls back to the album artist when the artist key yields null.
                return new MediaInfoBuilder().setTitle(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).setArtist(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).setAlbum(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).setYear(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).setDuration(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).setGenre(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (IllegalArgumentException e) {
                // Failures are logged and then fall through to the empty result once the retriever
                // has been released.
                e.printStackTrace();
            } catch (RuntimeException e2) {
                e2.printStackTrace();
            } finally {
                // Runs in finally, so the retriever is released whether extraction returns or
                // fails.
                try { mediaMetadataRetriever.release(); } catch (java.io.IOException e3) { e3.printStackTrace(); }
            }
        } else {
            try { mediaMetadataRetriever.release(); } catch (java.io.IOException e4) { e4.printStackTrace(); }
        }
        // Reached after a caught failure or a null descriptor; a successful extraction has already
        // returned.
        return MediaMetadata.empty();
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        // The cast requires the argument array itself to be an AssetFileDescriptor[], for example
        // one passed to execute directly.
        return extractMetadata((AssetFileDescriptor[]) objArr);
    }

    @Override
    protected final void onCancelled() {
        // Clearing the callback means a cancelled task holds no reference to its listener.
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(Object obj) {
        MediaMetadata mediaMetadata = (MediaMetadata) obj;
        // Delivery also requires a non-null callback, which covers a task constructed with null.
        if (!isCancelled() && this.callback != null) {
            this.callback.onMetadataResult(mediaMetadata);
        }
    }
}
