package com.mivorio.dev315366.app300122;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist, in two roles. The screen builds one from its base folder and, for a static
 * playlist, its four track arrays. Radio41679_PlaylistManager builds an expanded copy of the
 * screen's playlist as cancellable work on its thread: build() then replaces every expandable
 * entry (an .m3u playlist shipped in the folder's assets, or on a server) with the tracks
 * it lists. The playlist's id is its base folder, so the expander, made from the id alone, keeps
 * the folder; it reads shipped playlists through the context the screen's builder last had.
 */
class PlaylistBuilder {
    private static Context appContext;

    private String id;
    private String name;
    private String description = "";
    private String author;
    private String imageUrl;
    private String folder;
    private final List<AudioItem> entries = new ArrayList<>();
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private ExpandMode expandMode = ExpandMode.AUTOMATIC;
    private boolean badTracks;
    private volatile TaskState state = TaskState.PENDING;

    PlaylistBuilder(Context context) {
        appContext = context.getApplicationContext();
    }

    PlaylistBuilder(String id, String name) {
        this.id = id;
        this.name = name;
        this.folder = id;
    }

    /** The asset folder of shipped tracks; it also names the playlist. */
    PlaylistBuilder setBaseFolder(String folder) {
        this.folder = folder;
        return this;
    }

    PlaylistBuilder setTrackResources(Context context, int filesResId, int titlesResId,
                                      int descriptionsResId, int typesResId) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
    }

    /** Adds one track per index of the four parallel arrays; arrays that differ fail the build. */
    PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        if (files.length != titles.length || files.length != descriptions.length
                || files.length != types.length) {
            badTracks = true;
            return this;
        }
        for (int i = 0; i < files.length; i++)
            entries.add(new AudioItem(files[i], titles[i], descriptions[i], SourceType.valueOf(types[i])));
        return this;
    }

    PlaylistBuilder setExpandMode(ExpandMode expandMode) {
        this.expandMode = expandMode;
        return this;
    }

    PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /** The screen class the playlist belongs to; it gives the screen's playlist its name. */
    PlaylistBuilder setOwnerClass(String ownerClass) {
        if (id == null)
            name = ownerClass;
        return this;
    }

    PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    /** The first call gives the author, the second the image URL. */
    PlaylistBuilder with(String text) {
        if (author == null)
            author = text == null ? "" : text;
        else
            imageUrl = text;
        return this;
    }

    /** Tracks the playlist already has; they come before any added ones. */
    PlaylistBuilder with(List<AudioItem> tracks) {
        entries.addAll(0, tracks);
        return this;
    }

    /**
     * The playlist, with its expandable entries expanded; null when the track arrays did not line
     * up, an entry could not be read, or the build was cancelled.
     */
    Playlist build() {
        if (state == TaskState.PENDING)
            state = TaskState.RUNNING;
        List<AudioItem> tracks = new ArrayList<>();
        try {
            for (AudioItem entry : entries) {
                if (isCancelled() || badTracks)
                    break;
                if (entry.getType().isExpandable() && expandMode == ExpandMode.AUTOMATIC)
                    tracks.addAll(expand(entry));
                else
                    tracks.add(entry);
            }
        } catch (IOException e) {
            e.printStackTrace();
            badTracks = true;
        }
        if (isCancelled())
            return null;
        if (badTracks) {
            state = TaskState.FAILED;
            return null;
        }
        state = TaskState.FINISHED;
        String playlistId = id != null ? id : folder;
        Playlist playlist = new Playlist(playlistId, name != null ? name : playlistId, description,
                author == null ? "" : author, imageUrl == null ? "" : imageUrl, folder, tracks);
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        return playlist;
    }

    /**
     * The tracks an .m3u playlist lists. A track of length -1 is a live stream, as the format
     * marks one. Names without an address are files beside the playlist: assets of the
     * folder for a shipped playlist, files on the server for a remote one.
     */
    private List<AudioItem> expand(AudioItem entry) throws IOException {
        String uri = entry.getUri();
        boolean remote = uri.contains("://");
        InputStream in = remote ? new URL(uri).openStream()
                : appContext.getAssets().open(folder == null || folder.isEmpty() ? uri : folder + "/" + uri);
        List<String[]> found = new ArrayList<>();
        String[] pending = new String[3];
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null && !isCancelled(); ) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    pending[2] = line.substring(8, comma < 0 ? line.length() : comma).trim();
                    pending[1] = comma < 0 ? null : line.substring(comma + 1).trim();
                } else if (line.length() > 0 && !line.startsWith("#")) {
                    pending[0] = line;
                    found.add(pending);
                    pending = new String[3];
                }
            }
        }
        List<AudioItem> tracks = new ArrayList<>();
        for (String[] record : found) {
            boolean stream = "-1".equals(record[2]);
            boolean address = record[0].contains("://");
            String trackUri = address || !remote ? record[0] : new URL(new URL(uri), record[0]).toString();
            SourceType type = stream ? SourceType.STREAM
                    : (address || remote ? SourceType.URI : SourceType.ASSET);
            tracks.add(new AudioItem(trackUri, record[1] != null ? record[1] : record[0],
                    entry.getDetails(), type));
        }
        return tracks;
    }

    void cancel() {
        state = TaskState.CANCELLED;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }
}
