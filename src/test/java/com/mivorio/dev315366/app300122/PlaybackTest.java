package com.mivorio.dev315366.app300122;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    static void register(String url, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    @Test
    public void wrapperFollowsThePlayerAndRefusesCallsItsStateForbids() throws Exception {
        register("http://127.0.0.1/a.mp3", 5000);
        MediaPlayerWrapper wrapper = new MediaPlayerWrapper();
        assertEquals(-1, wrapper.getDuration());
        try {
            wrapper.start();
            fail();
        } catch (IllegalStateException expected) {
        }
        wrapper.setDataSource("http://127.0.0.1/a.mp3");
        assertTrue(wrapper.estimatePosition);
        wrapper.prepareAsync();
        assertFalse(wrapper.supports(PlayerCommand.SEEK_TO));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.PREPARED, wrapper.state);
        wrapper.start();
        assertEquals(PlayerState.STARTED, wrapper.state);
        assertEquals(5000, wrapper.getDuration());
        wrapper.stop();
        assertFalse(wrapper.supports(PlayerCommand.START));
        assertTrue(wrapper.supports(PlayerCommand.PREPARE_ASYNC));
    }
}
