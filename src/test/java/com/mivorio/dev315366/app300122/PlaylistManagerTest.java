/*
 * Tests the playlist manager intent service under Robolectric. Each request is an Intent whose
 * action and extras carry the PM and EXTRA prefixes; run pushes it through handleIntent and
 * returns the last broadcast sent. The first test walks the screen's full cycle: a load that finds
 * no file, then an expand of resource arrays into the manager's static current playlist, then a
 * save, a reload, and finally loads of a file that has been aged and then corrupted. The second
 * test sends a cancel before an expand. The third builds playlists from an .m3u served by a local
 * HTTP server.
 */
package com.mivorio.dev315366.app300122;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Actions and broadcasts are PM plus a suffix such as "action.LOAD" or "broadcast.ERROR".
     * Extra keys use EXTRA, which lacks the Radio41679 segment that PM has.
     */
    private static final String PM = "com.mivorio.dev315366.app300122.Radio41679.PlaylistManager.";
    private static final String EXTRA = "com.mivorio.dev315366.app300122.PlaylistManager.extra.";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs one request through the manager and returns the broadcast it sent last. */
    private Intent run(Intent intent) {
        // Broadcasts are cleared first so the returned intent comes from this request and not from
        // an earlier one in the same test. If nothing is sent, sent.get(-1) throws
        // IndexOutOfBoundsException.
        shadowOf(app).clearBroadcastIntents();
        // handleIntent runs onHandleIntent on the test thread, so the broadcasts are already
        // recorded when the next line reads them.
        Robolectric.buildIntentService(Radio41679_PlaylistManager.class, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * maxAge is in milliseconds, and 86400000 is one day. As the check at 92 shows, 0 accepts a
     * file of any age.
     */
    private Intent load(long maxAge) {
        return run(new Intent(PM + "action.LOAD").putExtra(EXTRA + "FILENAME", "Radio41679_playlist.json")
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
    }

    @Test
    public void loadExpandSaveAndLoadAgainAsTheScreenDoes() throws Exception {
        // A fresh Robolectric app has no saved file yet, so the first load reports NOT_FOUND.
        Intent answer = load(86400000L);
        assertEquals(PM + "broadcast.PLAYLIST_NOT_LOADED", answer.getAction());
        assertEquals("NOT_FOUND", answer.getStringExtra(EXTRA + "STATUS"));

        assertTrue(Playlist.hasExpandableStorage(app, R.array.Radio41679_track_types, R.array.Radio41679_track_files));
        // The expand acts on the static current playlist, so one must be set first. The base
        // folder is the assets path the tracks are read from.
        Radio41679_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app)
                .setBaseFolder("Radio41679/radio_playlist_300122_315366_41679")
                .setExpandMode(ExpandMode.AUTOMATIC).setOwnerClass("Radio41679").build());
        // The expand receives four resource-array ids and yields five items. Item 3 is an asset
        // and item 4 is a live stream on a local URL.
        answer = run(new Intent(PM + "action.EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Radio41679_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio41679_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio41679_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio41679_track_types));
        assertEquals(PM + "broadcast.PLAYLIST_EXPANDED", answer.getAction());
        Playlist expanded = Radio41679_PlaylistManager.getCurrentPlaylist();
        // The broadcast carries the id of the playlist that is now current, which lets a receiver
        // match the reply to its playlist.
        assertEquals(expanded.getId(), answer.getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals(5, expanded.size());
        assertEquals("Station Jingle (Short)", expanded.getItem(3).getTitle());
        assertTrue(expanded.getItem(3).isAsset());
        assertTrue(expanded.getItem(4).getType().isLiveStream());
        assertEquals("http://127.0.0.1:8000/night", expanded.getItem(4).getUri());
        // The status is read back from the app context. It is EXPANDED after this expand and FRESH
        // after a load from file.
        assertEquals(PlaylistStatus.EXPANDED, Radio41679_PlaylistManager.readStatus(app));

        answer = run(new Intent(PM + "action.SAVE").putExtra(EXTRA + "FILENAME", "Radio41679_playlist.json"));
        assertEquals(PM + "broadcast.PLAYLIST_SAVED", answer.getAction());
        File file = app.getFileStreamPath("Radio41679_playlist.json");
        assertTrue(file.exists());

        // The current playlist is cleared so the load has to rebuild it from the file rather than
        // reuse the expanded object.
        Radio41679_PlaylistManager.setCurrentPlaylist(null);
        assertEquals(PM + "broadcast.PLAYLIST_LOADED", load(86400000L).getAction());
        Playlist loaded = Radio41679_PlaylistManager.getCurrentPlaylist();
        // sameAs also compares the current index (see PlaylistTest), so the reloaded copy keeps
        // the saved position as well as the items.
        assertTrue(loaded.sameAs(expanded));
        assertEquals(expanded.getFolder(), loaded.getFolder());
        assertEquals(SourceType.URI, loaded.getItem(2).getType());
        assertEquals(PlaylistStatus.FRESH, Radio41679_PlaylistManager.readStatus(app));

        // The saved file is line-based: a JSON header holding the timestamp, then the playlist on
        // line two. Rewriting the header with a timestamp of 1000 ms makes the file far older than
        // one day, so the load below reports STALE.
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("{\"timestamp\":1000}\n" + lines.get(1) + "\n");
        }
        answer = load(86400000L);
        assertEquals(PM + "broadcast.PLAYLIST_NOT_LOADED", answer.getAction());
        assertEquals("STALE", answer.getStringExtra(EXTRA + "STATUS"));
        assertEquals("a max age of 0 takes any age", PM + "broadcast.PLAYLIST_LOADED", load(0L).getAction());
        // This saves the playlist that was just loaded from the stale file. The next load is still
        // STALE, which shows the save keeps the loaded timestamp rather than stamping the current
        // time.
        run(new Intent(PM + "action.SAVE").putExtra(EXTRA + "FILENAME", "Radio41679_playlist.json"));
        assertEquals("a loaded playlist saved again keeps its age", "STALE",
                load(86400000L).getStringExtra(EXTRA + "STATUS"));

        // The header is valid but the body is not JSON. Even with max age 0 the load reports
        // ERROR_LOADING, so accepting any age does not mask a parse failure.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("{\"timestamp\":1000}\nnot json\n");
        }
        assertEquals("ERROR_LOADING", load(0L).getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void aCancelBeforeTheExpandIsReportedOnceAsACancel() {
        Radio41679_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app)
                .setBaseFolder("Radio41679/radio_playlist_300122_315366_41679").setOwnerClass("Radio41679").build());
        // The service is only created, not run, so the cancel can go through onStartCommand before
        // onHandleIntent is called directly with EXPAND.
        Radio41679_PlaylistManager manager = Robolectric.buildIntentService(Radio41679_PlaylistManager.class).create().get();
        manager.onStartCommand(new Intent(PM + "action.CANCEL"), 0, 1);
        shadowOf(app).clearBroadcastIntents();
        manager.onHandleIntent(new Intent(PM + "action.EXPAND"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly one broadcast comes out, an ERROR, and the status is CANCELLED_EXPANDING: the
        // earlier cancel is consumed by this expand.
        assertEquals(1, sent.size());
        assertEquals(PM + "broadcast.ERROR", sent.get(0).getAction());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio41679_PlaylistManager.readStatus(app));
    }

    @Test
    public void expandsARemoteM3uAndFailsOrCancelsCleanly() throws Exception {
        // Port 0 lets the operating system pick a free port, which is read back at 128 to build
        // the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", exchange -> {
            // The list has two entries. One has duration -1 and an absolute URL and is expected as
            // a live stream; the other has duration 1800 and a relative path, which is expected
            // resolved against base and downloadable.
            byte[] body = ("#EXTM3U\n#EXTINF:-1,Live\nhttp://127.0.0.1:1/live\n"
                    + "#EXTINF:1800,Show One\nshows/one.mp3\n").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            // This builder has no Context. Per the asserts at 138 and 139, the first with sets the
            // author and the second sets the image URL.
            Playlist p = new PlaylistBuilder("folder", "name").with("me").with("img")
                    .addTracks(new String[] {base + "list.m3u"}, new String[] {"List"},
                            new String[] {"d"}, new String[] {"PLAYLIST"}).build();
            // The single PLAYLIST-type source is replaced by the two entries of its list.
            assertEquals(2, p.size());
            assertTrue(p.getItem(0).getType().isLiveStream());
            assertEquals("Live", p.getItem(0).getTitle());
            assertEquals(base + "shows/one.mp3", p.getItem(1).getUri());
            assertTrue(p.getItem(1).isDownloadable());
            assertEquals("me", p.getAuthor());
            assertEquals("img", p.getImageUrl());
            assertEquals("folder", p.getFolder());

            // The server has no context for this path, so it answers with an error status, and
            // build returns null.
            assertNull(new PlaylistBuilder("f", "n").addTracks(new String[] {base + "missing.m3u"},
                    new String[] {"x"}, new String[] {"x"}, new String[] {"PLAYLIST"}).build());
            // A files array of length 1 paired with empty titles, descriptions and types arrays
            // makes build return null.
            assertNull("arrays must line up", new PlaylistBuilder("f", "n").addTracks(new String[] {"a"},
                    new String[0], new String[0], new String[0]).build());
            // Calling cancel before build makes build return null and leaves the builder cancelled
            // and no longer running.
            PlaylistBuilder cancelled = new PlaylistBuilder("f", "n");
            cancelled.cancel();
            assertNull(cancelled.build());
            assertTrue(cancelled.isCancelled());
            assertFalse(cancelled.isRunning());
        } finally {
            server.stop(0);
        }
    }
}
