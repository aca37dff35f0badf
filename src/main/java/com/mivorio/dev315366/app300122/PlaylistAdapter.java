/*
 * Feeds a list view one row per playlist track, filling each row in getView from the track and
 * from the playlist's current index and player state. setPlaylist swaps the list and asks the view
 * to redraw, and a null playlist gives no rows.
 */
package com.mivorio.dev315366.app300122;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row per track of the playlist: its title and description; the current track's title is
 * bold, and a play or pause mark shows while it is playing or paused.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    /**
     * The row layout must hold the row_title, row_description and row_state views that getView
     * looks up.
     */
    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow the order of whichever playlist is set.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Recycled rows keep their old text, typeface and mark, so every view below is set on each
        // call.
        if (row == null)
            row = inflater.inflate(rowLayout, parent, false);
        AudioItem item = playlist.getItem(position);
        boolean current = playlist.isCurrentIndex(position);
        TextView title = (TextView) row.findViewById(R.id.row_title);
        title.setText(item.getTitle());
        title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) row.findViewById(R.id.row_description)).setText(item.getDetails());
        ImageView state = (ImageView) row.findViewById(R.id.row_state);
        PlaybackState playbackState = playlist.getPlayerState();
        // Only the current row gets a mark; any other state clears the image left by an earlier
        // track.
        if (current && playbackState == PlaybackState.Playing)
            state.setImageResource(android.R.drawable.ic_media_play);
        else if (current && playbackState == PlaybackState.Paused)
            state.setImageResource(android.R.drawable.ic_media_pause);
        else
            state.setImageDrawable(null);
        return row;
    }
}
