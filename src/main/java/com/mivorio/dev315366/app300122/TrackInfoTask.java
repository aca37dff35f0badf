package com.mivorio.dev315366.app300122;

/**
 * A running track-info lookup (RemoteTrackInfoTask, InfoLoadTask, ExtractMetadataTask) that its holder can
 * cancel. AsyncTask's own cancel(boolean) implements it.
 */
interface TrackInfoTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
