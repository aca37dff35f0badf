/*
 * Robolectric tests for the tasks that fetch stream stats and read track tags, each built with a
 * list's add method as its callback. The stats test points the task at a local HttpServer whose
 * status and body can be changed between runs. The tag tests first register fake tags, or an
 * exception, with ShadowMediaMetadataRetriever for a data source, then run the task on that same
 * source. Every failing run must still call back once, with the shared empty instance, checked by
 * identity.
 */
package com.mivorio.dev315366.app300122;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * Opened through the app's assets, so its tags are registered by file descriptor, offset and
     * length, not by path.
     */
    private static final String JINGLE = "Radio41679/radio_playlist_300122_315366_41679/station_jingle.wav";

    /** Runs the task's background part, then its result delivery on the main looper. */
    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        // get blocks until the background work has returned; the callback is still queued on the
        // main looper, so idle must run next, or the results list stays empty.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tags are keyed by the data source, which must equal the one the task opens; a null value
     * leaves that tag unset.
     */
    private static void tag(DataSource source, String title, String artist, String albumArtist, String album, String year) {
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, albumArtist);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, year);
    }

    private static String tags(MediaMetadata m) {
        // Album artist is left out, so the second slot shows whatever the task reports as the
        // artist.
        return m.getTitle() + "|" + m.getArtist() + "|" + m.getAlbum() + "|" + m.getYear();
    }

    @Test
    public void streamStatsComeFromTheServers7HtmlAndFailuresGiveTheEmptyResult() throws Exception {
        // Held in an array so the handler lambda sees each new status (index 0) and body (index 1)
        // set by the loop.
        final String[] reply = {"200", "<html><body>12,1,40,100,9,128,Artist - Song, live</body></html>"};
        // Port 0 takes any free port; the URL is built from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final List<String> paths = new ArrayList<>();
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
            List<StreamInfo> results = new ArrayList<>();
            RemoteTrackInfoTask task = new RemoteTrackInfoTask(results::add);
            task.execute(stream);
            finish(task);
            // The stream URL ends in /stream, yet the only path requested is /7.html.
            assertEquals("[/7.html]", paths.toString());
            StreamInfo info = results.get(0);
            // The comma list maps in order: 12 listeners, status 1, peak 40, max 100, 9 unique,
            // bitrate 128; the rest, comma included, is the description.
            assertEquals("12 1 40 100 9 128 Artist - Song, live", info.getListeners() + " " + info.getStatus() + " "
                    + info.getPeakListeners() + " " + info.getMaxListeners() + " " + info.getUniqueListeners() + " "
                    + info.getBitrate() + " " + info.getDescription());

            // Failure cases: status 500 with a valid body, a body with no commas, and seven fields
            // that are not numbers.
            for (String[] bad : new String[][] {{"500", reply[1]}, {"200", "<html><body>offline</body></html>"},
                    {"200", "<html><body>a,b,c,d,e,f,g</body></html>"}}) {
                reply[0] = bad[0];
                reply[1] = bad[1];
                task = new RemoteTrackInfoTask(results::add);
                task.execute(stream);
                finish(task);
            }
            // One success plus three failures gives 4, so each failure still calls back exactly
            // once.
            assertEquals(4, results.size());
            for (StreamInfo empty : results.subList(1, 4)) {
                assertSame(StreamInfo.empty(), empty);
            }
        } finally {
            // In finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void anAssetsTagsReachTheCallbackWithTheAlbumArtistStandingInForAMissingArtist() throws Exception {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd(JINGLE);
        tag(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                "Jingle", null, "Station", "Idents", "2013");
        List<MediaMetadata> results = new ArrayList<>();
        ExtractMetadataTask task = new ExtractMetadataTask(results::add);
        task.execute(new AssetFileDescriptor[] {afd});
        finish(task);
        // The artist was set to null, so the album artist "Station" shows in its place.
        assertEquals("Jingle|Station|Idents|2013", tags(results.get(0)));
    }

    @Test
    public void aFilesOrUrlsTagsReachTheCallbackAndAnUnreadableOneGivesTheEmptyResult() throws Exception {
        String path = "/sdcard/Music/song.mp3";
        String url = "http://127.0.0.1:1/song.mp3";
        tag(DataSource.toDataSource(path), "Song", "Band", "Other", "Album", "1999");
        // Registered with an empty header map.
        tag(DataSource.toDataSource(url, new java.util.HashMap<>()), "Remote", "Singer", null, "Live", "2001");
        // Opening this path throws IllegalArgumentException, which must turn into the empty
        // result.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/broken.mp3"), new IllegalArgumentException());
        List<MediaMetadata> results = new ArrayList<>();
        for (String uri : new String[] {path, url, "/sdcard/broken.mp3"}) {
            InfoLoadTask task = new InfoLoadTask(results::add);
            task.execute(uri);
            finish(task);
        }
        // "Other" is dropped because an artist was present.
        assertEquals("Song|Band|Album|1999", tags(results.get(0)));
        assertEquals("Remote|Singer|Live|2001", tags(results.get(1)));
        assertSame(MediaMetadata.empty(), results.get(2));
    }

    @Test
    public void aTaskCancelledBeforeItsResultIsDeliveredCallsBackNothing() throws Exception {
        String path = "/sdcard/Music/song.mp3";
        tag(DataSource.toDataSource(path), "Song", "Band", null, "Album", "1999");
        List<MediaMetadata> results = new ArrayList<>();
        // Held as TrackInfoTask so that cancel is called through that type.
        TrackInfoTask held = new InfoLoadTask(results::add);
        InfoLoadTask task = (InfoLoadTask) held;
        task.execute(path);
        task.get();
        // The result is already computed but not yet delivered; cancelling here must stop the
        // queued callback.
        held.cancel(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }
}
