/*
 * Unit tests for Playlist navigation, index checks, identity and Parcel round trips. Every
 * playlist comes from the helper, which builds n asset tracks. Navigation tests drive next with
 * MANUAL or AUTOMATIC advance and previous under each repeat mode and under shuffle, reading the
 * result through getCurrentIndex.
 */
package com.mivorio.dev315366.app300122;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Track i gets the uri "t<i>.wav", the title "Track i" and the details "d<i>". The current
     * index starts before the first track, so getCurrentItem is null until the first next.
     */
    private static Playlist playlist(int size) {
        List<AudioItem> tracks = new ArrayList<>();
        for (int i = 0; i < size; i++)
            tracks.add(new AudioItem("t" + i + ".wav", "Track " + i, "d" + i, SourceType.ASSET));
        return new Playlist("folder", "name", "", "", "", "folder", tracks);
    }

    @Test
    public void sequentialNextAndPreviousFollowEachRepeatMode() {
        Playlist p = playlist(3);
        // The first next moves from the unset start to index 0.
        assertTrue(p.next(AdvanceMode.MANUAL));
        assertEquals(0, p.getCurrentIndex());
        p.next(AdvanceMode.MANUAL);
        p.next(AdvanceMode.MANUAL);
        // At the last of three tracks under OFF, an automatic next returns false and leaves the
        // index at 2.
        assertFalse("OFF stops at the end", p.next(AdvanceMode.AUTOMATIC));
        assertEquals(2, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.ONE_TRACK);
        // Under ONE_TRACK only the automatic advance repeats: next stays on 2, while previous
        // still moves to 1.
        assertTrue(p.next(AdvanceMode.AUTOMATIC));
        assertEquals("a track's end repeats it", 2, p.getCurrentIndex());
        p.previous();
        assertEquals("the user still moves", 1, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        p.setCurrentIndex(2);
        // ALL_TRACKS wraps in both directions: next goes from 2 to 0, and previous goes from 0
        // back to 2.
        assertTrue(p.next(AdvanceMode.AUTOMATIC));
        assertEquals(0, p.getCurrentIndex());
        assertTrue(p.previous());
        assertEquals(2, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.OFF);
        p.setCurrentIndex(0);
        // Under OFF, previous at index 0 returns false and the index stays at 0.
        assertFalse(p.previous());
        assertEquals(0, p.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceThenStopsOrWraps() {
        Playlist p = playlist(6);
        p.setPlaylistMode(PlaylistMode.SHUFFLE);
        List<Integer> played = new ArrayList<>();
        // The loop ends when next returns false. Six plays of six distinct indices prove each
        // track came once and none repeated.
        while (p.next(AdvanceMode.AUTOMATIC))
            played.add(p.getCurrentIndex());
        assertEquals(6, new HashSet<>(played).size());
        assertEquals(6, played.size());
        // At the end of the round, previous returns to played[4], the second-to-last track played,
        // so the shuffle order is remembered.
        p.previous();
        assertEquals("previous walks back the same order", played.get(4).intValue(), p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        // Starting from the last track played with ALL_TRACKS on, six more nexts all succeed and
        // cover all six indices again.
        p.setCurrentIndex(played.get(5));
        Set<Integer> second = new HashSet<>();
        for (int i = 0; i < 6; i++) {
            assertTrue(p.next(AdvanceMode.AUTOMATIC));
            second.add(p.getCurrentIndex());
        }
        assertEquals("a wrap starts a new full round", 6, second.size());
    }

    @Test
    public void indexChecksAndIdentity() {
        Playlist p = playlist(2);
        assertFalse(p.isValidIndex(-1));
        assertFalse(p.isValidIndex(2));
        assertNull(p.getItem(2));
        assertNull(p.getCurrentItem());
        // An out-of-range index sets -1; it is not clamped and the old value is not kept.
        p.setCurrentIndex(5);
        assertEquals(-1, p.getCurrentIndex());
        p.setCurrentIndex(1);
        assertTrue(p.isCurrentIndex(1));
        assertFalse(p.isCurrentIndex(0));
        assertEquals(1, p.indexOfUri("t1.wav"));
        assertEquals(-1, p.indexOf(AudioItem.empty()));

        // The builder copy changes only uri, yet indexOf still finds index 1, which shows items
        // are matched by id.
        AudioItemBuilder b = new AudioItemBuilder(p.getItem(1));
        b.uri = "Now playing text";
        AudioItem renamed = b.build();
        assertEquals("identity goes by id, not uri", 1, p.indexOf(renamed));
        // Two nulls count as the same item; a null and a real item do not.
        assertTrue(AudioItem.isSameItem(null, null));
        assertFalse(AudioItem.isSameItem(renamed, null));

        // isSamePlaylist accepts a playlist of a different size built from the same arguments.
        // sameAs rejects it.
        assertTrue(p.isSamePlaylist(playlist(3)));
        assertFalse(p.isSamePlaylist(null));
        assertFalse(p.sameAs(playlist(3)));
        Playlist copy = playlist(2);
        // copy differs only in its current index (-1 against 1) until the next line sets it.
        assertFalse("a copy on another track", p.sameAs(copy));
        copy.setCurrentIndex(1);
        assertTrue(p.sameAs(copy));
    }

    @Test
    public void parcelRoundTripKeepsPlaylistAndItem() {
        Playlist p = playlist(2);
        p.setCurrentIndex(1);
        p.setPlaylistMode(PlaylistMode.SHUFFLE);
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        p.setPlaybackState(PlaybackState.Paused);
        // The playlist and then the item are written into one parcel. They must be read back in
        // the same order after the position is rewound to 0.
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        p.getItem(0).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Playlist copy = (Playlist) Playlist.CREATOR.createFromParcel(parcel);
        AudioItem item = (AudioItem) AudioItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertTrue(copy.sameAs(p));
        assertEquals("folder", copy.getFolder());
        assertEquals(1, copy.getCurrentIndex());
        assertEquals(PlaylistMode.SHUFFLE, copy.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, copy.getRepeatMode());
        assertEquals(PlaybackState.Paused, copy.getPlayerState());
        assertEquals("d1", copy.getItem(1).getDetails());
        assertTrue(item.isSameAs(p.getItem(0)));
        assertEquals("Track 0", item.getTitle());
        assertTrue(item.isAsset());
    }
}
