package com.mivorio.dev315366.app300122;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of tracks with a cursor (the current index, -1 for none), the playlist and
 * repeat modes and the player's last state. Playlists are the same playlist when their ids match;
 * the id is the playlist's base folder (see PlaylistBuilder).
 */
public class Playlist implements ItemList, Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    private final String id;
    private final String name;
    private final String description;
    private final String author;
    private final String imageUrl;
    private final String folder;
    private final List<AudioItem> tracks;
    private int currentIndex = -1;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlaybackState playerState = PlaybackState.Stopped;
    // When the playlist was expanded (ms since the epoch); 0 until it is first saved.
    long created;
    // The shuffled play order, made when first needed and again at each wrap.
    private List<Integer> shuffleOrder;

    Playlist(String id, String name, String description, String author, String imageUrl,
             String folder, List<AudioItem> tracks) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.author = author;
        this.imageUrl = imageUrl;
        this.folder = folder;
        this.tracks = tracks;
    }

    Playlist(Parcel parcel) {
        this(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), new ArrayList<AudioItem>());
        for (int i = parcel.readInt(); i > 0; i--)
            tracks.add(new AudioItem(parcel, (byte) 0));
        currentIndex = parcel.readInt();
        playlistMode = PlaylistMode.valueOf(parcel.readString());
        repeatMode = RepeatMode.valueOf(parcel.readString());
        playerState = PlaybackState.valueOf(parcel.readString());
        created = parcel.readLong();
    }

    /**
     * True when the track arrays hold an entry to expand (a playlist type with a file), so the
     * playlist has to be expanded and kept in its JSON file rather than built straight from them.
     */
    static boolean hasExpandableStorage(Context context, int typesResId, int filesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesResId);
        String[] files = res.getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++)
            if (SourceType.valueOf(types[i]).isExpandable() && files[i].length() > 0)
                return true;
        return false;
    }

    /**
     * Nothing to do: a playlist keeps its own state, and callers copy it with setCurrentIndex and
     * setPlaybackState.
     */
    static void synchronizeState() {
    }

    boolean isSamePlaylist(Playlist other) {
        return other != null && id.equals(other.id);
    }

    /** The same object, or the same playlist with the same tracks and the same current track. */
    boolean sameAs(Playlist other) {
        return this == other || (isSamePlaylist(other) && hasSameItems(other) && currentIndex == other.currentIndex);
    }

    boolean hasSameItems(Playlist other) {
        if (other == null || other.size() != size())
            return false;
        for (int i = 0; i < size(); i++)
            if (!tracks.get(i).isSameAs(other.tracks.get(i)))
                return false;
        return true;
    }

    int size() {
        return tracks.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    boolean isCurrentIndex(int index) {
        return isValidIndex(index) && index == currentIndex;
    }

    /** The track at the index, or null when the index is out of range. */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    AudioItem get(int index) {
        return getItem(index);
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** The cache key of the track at the index, or null when the index is out of range. */
    String getEntry(int index) {
        return isValidIndex(index) ? tracks.get(index).getKey() : null;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    /** An index out of range leaves no current track (-1). */
    void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++)
            if (tracks.get(i).isSameAs(item))
                return i;
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++)
            if (tracks.get(i).getUri().equals(uri))
                return i;
        return -1;
    }

    /**
     * Moves to the next track in play order (listed or shuffled). At a track's end (AUTOMATIC)
     * ONE_TRACK stays on the current track. Past the last track ALL_TRACKS wraps to the first (a
     * new shuffle under SHUFFLE); otherwise the cursor stays and the result is false.
     */
    boolean next(AdvanceMode advanceMode) {
        if (advanceMode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(currentIndex))
            return true;
        return move(1);
    }

    /** Moves to the previous track in play order; the same rules as next at the other end. */
    boolean previous() {
        return move(-1);
    }

    private boolean move(int step) {
        List<Integer> order = playOrder();
        if (order.isEmpty())
            return false;
        int position = order.indexOf(currentIndex);
        if (position == -1)
            position = step > 0 ? -1 : order.size();
        position += step;
        if (position < 0 || position >= order.size()) {
            if (repeatMode != RepeatMode.ALL_TRACKS)
                return false;
            shuffleOrder = null;
            order = playOrder();
            position = step > 0 ? 0 : order.size() - 1;
        }
        currentIndex = order.get(position);
        return true;
    }

    private List<Integer> playOrder() {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++)
            order.add(i);
        if (playlistMode != PlaylistMode.SHUFFLE)
            return order;
        if (shuffleOrder == null || shuffleOrder.size() != order.size()) {
            Collections.shuffle(order);
            shuffleOrder = order;
        }
        return shuffleOrder;
    }

    PlaybackState getPlayerState() {
        return playerState;
    }

    void setPlaybackState(PlaybackState state) {
        playerState = state;
    }

    PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    String getDescription() {
        return description;
    }

    String getAuthor() {
        return author;
    }

    String getImageUrl() {
        return imageUrl;
    }

    /** The asset folder that asset tracks' names are relative to. */
    String getFolder() {
        return folder;
    }

    List<AudioItem> getTracks() {
        return tracks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(author);
        parcel.writeString(imageUrl);
        parcel.writeString(folder);
        parcel.writeInt(tracks.size());
        for (AudioItem track : tracks)
            track.writeToParcel(parcel, flags);
        parcel.writeInt(currentIndex);
        parcel.writeString(playlistMode.name());
        parcel.writeString(repeatMode.name());
        parcel.writeString(playerState.name());
        parcel.writeLong(created);
    }
}
