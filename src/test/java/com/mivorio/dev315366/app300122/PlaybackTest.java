/*
 * Robolectric tests of playback: MediaPlayerWrapper's state checks, AudioService's play, pause,
 * stop, focus, repeat and stream-title handling, and SoundboardService. No audio is decoded.
 * ShadowMediaPlayer is told each URL's duration through register, and time passes only when the
 * main looper is idled or advanced with idleFor, which is what lets a 1 s track end. Results are
 * read from the STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED and ERROR broadcasts with sent, and
 * cleared between phases with clearSent.
 */
package com.mivorio.dev315366.app300122;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final String P = "com.mivorio.dev315366.app300122.";

    static void register(String url, int durationMs) {
        // MediaInfo(durationMs, 0) gives the shadow player this duration and a preparation delay
        // of 0; the bad-URL case later uses a URL that is never registered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** A playlist of three 1 s files, registered with the shadow player. */
    static Playlist playlist() {
        // Each URL is registered at 1000 ms before its AudioItem is built, so every track ends
        // after one second of looper time.
        List<AudioItem> tracks = new ArrayList<>();
        for (String name : new String[] {"One", "Two", "Three"}) {
            register("http://127.0.0.1/" + name, 1000);
            tracks.add(new AudioItem("http://127.0.0.1/" + name, name, "", SourceType.URI));
        }
        return new Playlist("list", "List", "", "", "", "folder", tracks);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void start(AudioService service, String action, int index) {
        // The track index goes in TRACK_INDEX, and -1 is passed where the action needs no track.
        // The looper is idled afterwards so that posted prepare and start callbacks run before the
        // test looks.
        service.onStartCommand(new Intent(action).putExtra(P + "extra.TRACK_INDEX", index), 0, 1);
        idle();
    }

    /** The extra of each broadcast sent so far with the action, and forgets them. */
    static List<String> sent(String action, String extra) {
        List<String> values = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only intents whose action is P + "broadcast." + action are counted, and each extra
            // is turned into text with String.valueOf, so a missing extra reads as "null".
            if ((P + "broadcast." + action).equals(intent.getAction())) {
                values.add(String.valueOf(intent.getExtras().get(P + "extra." + extra)));
            }
        }
        return values;
    }

    static void clearSent() {
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of sleeping 10 ms and idling, which is about 5 s; the final
        // assertTrue fails if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void wrapperFollowsThePlayerAndRefusesCallsItsStateForbids() throws Exception {
        // 5000 ms of media means the track is still playing at every check.
        register("http://127.0.0.1/a.mp3", 5000);
        MediaPlayerWrapper wrapper = new MediaPlayerWrapper();
        try {
            // start before any data source is set is refused with IllegalStateException.
            wrapper.start();
            fail();
        } catch (IllegalStateException expected) {
        }
        wrapper.setDataSource("http://127.0.0.1/a.mp3");
        // Setting an http URL turns estimatePosition on, and right after prepareAsync SEEK_TO is
        // not yet allowed.
        assertTrue(wrapper.estimatePosition);
        wrapper.prepareAsync();
        assertFalse(wrapper.supports(PlayerCommand.SEEK_TO));
        // prepareAsync completes only when the looper is idled, which moves the state to PREPARED.
        idle();
        assertEquals(PlayerState.PREPARED, wrapper.state);
        wrapper.start();
        assertEquals(PlayerState.STARTED, wrapper.state);
        // After stop, START is refused and PREPARE_ASYNC is allowed again, as a stopped
        // MediaPlayer has to be prepared before it can start.
        wrapper.stop();
        assertFalse(wrapper.supports(PlayerCommand.START));
        assertTrue(wrapper.supports(PlayerCommand.PREPARE_ASYNC));
    }

    @Test
    public void playPauseAndStopBroadcastTheirStatesAndTheTitle() {
        AudioService service = Robolectric.setupService(AudioService.class);
        assertTrue(service.isIdle());
        service.setPlaylist(playlist());
        // Index 1 picks "Two". The first play broadcasts Preparing then Playing and sets the
        // now-playing text to the track title.
        start(service, service.getPlayAction(), 1);
        assertEquals(Arrays.asList("Preparing", "Playing"), sent("STATE_CHANGED", "STATE"));
        assertEquals(Arrays.asList("Two"), sent("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
        assertEquals("Two", service.getNowPlayingText());
        // A URI track counts as streaming; the asset test below shows a file descriptor source
        // does not.
        assertTrue(service.isStreaming());
        clearSent();
        start(service, service.getPauseAction(), -1);
        // PLAY with the playing track's index goes on where it paused rather than loading it again.
        start(service, service.getPlayAction(), 1);
        start(service, service.getStopAction(), -1);
        assertEquals(Arrays.asList("Paused", "Playing", "Stopped"), sent("STATE_CHANGED", "STATE"));
        // After STOP the position reads -1.
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void focusLossPausesUntilFocusReturnsButAUsersPauseStaysAndABadUrlReportsAnError() {
        AudioService service = Robolectric.setupService(AudioService.class);
        service.setPlaylist(playlist());
        start(service, service.getPlayAction(), 0);
        // A focus loss pauses playback and the next gain resumes it, but after the user's own
        // PAUSE a gain leaves playback paused.
        service.onFocusLoss(false);
        assertTrue(service.isPaused());
        service.onFocusGain();
        assertTrue(service.isPlaying());
        start(service, service.getPauseAction(), -1);
        service.onFocusGain();
        assertTrue(service.isPaused());
        clearSent();
        // The new playlist's only URL was never registered, so PLAY fails for it.
        service.setPlaylist(new Playlist("bad", "Bad", "", "", "", "",
                Arrays.asList(new AudioItem("http://127.0.0.1/unknown", "Unknown", "", SourceType.URI))));
        start(service, service.getPlayAction(), 0);
        // Only the last STATE_CHANGED is compared, since other states can come before the failure.
        assertEquals("Stopped", sent("STATE_CHANGED", "STATE").get(sent("STATE_CHANGED", "STATE").size() - 1));
        assertEquals(Arrays.asList("Unable to play Unknown"), sent("ERROR", "ERROR_MESSAGE"));
    }

    @Test
    public void aShippedTrackPlaysFromItsAssetFileDescriptor() {
        // The provider gives every data source 1000 ms, so the asset can play without a registered
        // URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioService service = Robolectric.setupService(AudioService.class);
        // An ASSET item makes the service play from a FILE_DESCRIPTOR source, and that source does
        // not count as streaming.
        service.setPlaylist(new Playlist("assets", "Assets", "", "", "", "Radio41679/radio_playlist_300122_315366_41679",
                Arrays.asList(new AudioItem("station_jingle.wav", "Jingle", "", SourceType.ASSET))));
        start(service, service.getPlayAction(), 0);
        assertTrue(service.isPlaying());
        assertEquals(DataSourceType.FILE_DESCRIPTOR, service.player.dataSourceType);
        assertFalse(service.isStreaming());
    }

    @Test
    public void nextPreviousAndTrackEndsFollowTheModes() {
        AudioService service = Robolectric.setupService(AudioService.class);
        service.setPlaylist(playlist());
        // At a track's end: OFF goes on and stops after the last, ONE_TRACK repeats, ALL_TRACKS wraps.
        Object[][] cases = {{RepeatMode.OFF, 1, "Two Three Stopped"}, {RepeatMode.ONE_TRACK, 2, "Three Three Three"},
                {RepeatMode.ALL_TRACKS, 1, "Two Three One"}};
        // Each case starts at its index, then advances the looper 1100 ms twice, just past each
        // 1000 ms track, recording the title or "Stopped". For example, OFF from index 1 hears
        // Two, then Three, then stops after the last track.
        for (Object[] c : cases) {
            service.setRepeatMode((RepeatMode) c[0]);
            start(service, service.getPlayAction(), (Integer) c[1]);
            StringBuilder heard = new StringBuilder(service.getNowPlayingText());
            for (int i = 0; i < 2; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
                heard.append(' ').append(service.isStopped() ? "Stopped" : service.getNowPlayingText());
            }
            // The mode's name is the assertion message, so a failure names the case that failed.
            assertEquals(c[0].toString(), c[2], heard.toString());
            // STOP at the end of each case makes the next case start from a stopped service.
            start(service, service.getStopAction(), -1);
        }
        // PREVIOUS at the first track stays put unless the list wraps; NEXT past the last likewise.
        service.setRepeatMode(RepeatMode.OFF);
        start(service, service.getPlayAction(), 0);
        start(service, service.getPrevAction(), -1);
        assertEquals("One", service.getNowPlayingText());
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        start(service, service.getPrevAction(), -1);
        assertEquals("Three", service.getNowPlayingText());
        start(service, service.getNextAction(), -1);
        assertEquals("One", service.getNowPlayingText());
    }

    @Test
    public void aStreamsTitleFollowsItsServers7Html() throws Exception {
        // A one-element array, so the handler lambda reads the title the test changes later.
        final String[] title = {"Song A"};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // The page is six comma-separated numbers followed by the title, which is expected to
            // become the now-playing text.
            byte[] body = ("<html><body>5,1,9,100,4,128," + title[0] + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The stream URL shares its host and port with /7.html, and the test only passes if
            // the service fetches the stats from that server.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
            // An hour of media keeps the stream playing throughout the test.
            register(url, 3600000);
            AudioService service = Robolectric.setupService(AudioService.class);
            service.setPlaylist(new Playlist("live", "Live", "", "", "", "",
                    Arrays.asList(new AudioItem(url, "Station", "", SourceType.STREAM))));
            start(service, service.getPlayAction(), 0);
            // waitFor polls with real sleeps because the fetch goes through a real socket.
            waitFor(() -> "Song A".equals(service.getNowPlayingText()));
            title[0] = "Song B";
            // Advancing the looper by STREAM_INFO_DELAY_METERED brings the next fetch due, and
            // that fetch now sees "Song B".
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AudioService.STREAM_INFO_DELAY_METERED));
            waitFor(() -> "Song B".equals(service.getNowPlayingText()));
            // The station's own title comes first, then one broadcast for each title change.
            assertEquals(Arrays.asList("Station", "Song A", "Song B"), sent("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
            assertEquals(url, service.getCurrentItem().getUri());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void soundboardPlaysASoundRestartsItOnASecondPlayAndStopsAtItsEnd() {
        SoundboardService service = Robolectric.setupService(SoundboardService.class);
        service.setPlaylist(playlist());
        start(service, P + "soundboard.action.PLAY", 0);
        assertEquals(PlaybackState.Playing, service.getState());
        // 600 ms into the 1 s sound, the position is at least 500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(service.player.getCurrentPosition() >= 500);
        // A second PLAY of the same index restarts from near 0 and stays STARTED; it broadcasts
        // Playing again without a new Preparing.
        start(service, P + "soundboard.action.PLAY", 0);
        assertTrue(service.player.getCurrentPosition() < 100);
        assertEquals(PlayerState.STARTED, service.player.state);
        assertEquals(Arrays.asList("Preparing", "Playing", "Playing"), sent("STATE_CHANGED", "STATE"));
        clearSent();
        // Idling past the sound's end stops it with a single Stopped broadcast, and a later PLAY
        // starts it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(service.isPlaying());
        assertEquals(Arrays.asList("Stopped"), sent("STATE_CHANGED", "STATE"));
        start(service, P + "soundboard.action.PLAY", 0);
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(PlayerState.STARTED, service.player.state);
    }
}
