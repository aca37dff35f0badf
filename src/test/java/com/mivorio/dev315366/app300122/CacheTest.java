/*
 * Robolectric tests of AudioCacheService against a local HttpServer. They cover downloads through
 * FileDownloader, per-URL cache states and broadcasts, the refusal and cancel paths, and saving
 * and loading the cache map through AudioCacheSaver and AudioCacheLoader. The service's helper
 * services are not run automatically: runStarted takes the intent the service queued and builds
 * that service, so each test calls it after any action that starts one. Broadcasts are read back
 * with sent, and background work is awaited with await, which drains the main looper between
 * polls.
 */
package com.mivorio.dev315366.app300122;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    /**
     * This is the prefix shared by the service's action, broadcast and extra names.
     */
    static final String P = "com.mivorio.dev315366.app300122.";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The body is 20000 bytes, all zero except byte 7, so a truncated or shifted copy fails
     * assertArrayEquals.
     */
    final byte[] body = new byte[20000];
    /**
     * The /track.wav handler waits on this latch when the URL has a query, so a download can be
     * caught mid-transfer.
     */
    final CountDownLatch release = new CountDownLatch(1);
    HttpServer server;
    String base;
    AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        body[7] = 42;
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler sends and flushes the first 100 bytes before the optional wait, so the
        // client sees data arrive while the rest is held back.
        server.createContext("/track.wav", ex -> {
            ex.getResponseHeaders().add("Content-Type", "audio/wav");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body, 0, 100);
            ex.getResponseBody().flush();
            if (ex.getRequestURI().getQuery() != null) try { release.await(); } catch (InterruptedException e) { }
            ex.getResponseBody().write(body, 100, body.length - 100);
            ex.close();
        });
        // In HttpServer a length of 0 selects chunked transfer, so closing at once sends an empty
        // text/html body, which the refusal test expects to end in ERROR.
        server.createContext("/page.html", ex -> {
            ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, 0);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Only create() runs here; each test drives onStartCommand itself through start.
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        // Releases any /track.wav handler a test left waiting, before stop(0) closes the server
        // without delay.
        release.countDown();
        server.stop(0);
    }

    private void start(String action, String uri) {
        // The action is P + "AudioCache.action." + action, with the URL in the FROM_URI extra and
        // startId 1 every time.
        service.onStartCommand(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra.FROM_URI", uri), 0, 1);
    }

    /** Starts the service the cache service asked for, as the system would, and returns it. */
    private Service runStarted(Class<? extends Service> expected) {
        // getNextStartedService removes the intent from the shadow's queue, so the next call sees
        // the following start, or null.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The queued intent is passed on unchanged, so the helper service sees the same extras the
        // cache service set.
        return Robolectric.buildService(expected, intent).create().startCommand(0, 1).get();
    }

    private Intent sent(String action) {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        // Scans from the newest broadcast backwards, so a repeated action yields its latest
        // intent.
        for (int i = all.size() - 1; i >= 0; i--) if (action.equals(all.get(i).getAction())) return all.get(i);
        return null;
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, which is about 5 s. The looper is idled before each
        // check so that results posted to the main thread are delivered.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    @Test
    public void downloadIsCachedAndReportedThenFoundInTheCacheThenDeleted() throws Exception {
        String url = base + "/track.wav";
        start("DOWNLOAD", url);
        runStarted(FileDownloader.class);
        await(() -> sent(P + "AudioCache.broadcast.DOWNLOADED") != null);
        String path = sent(P + "AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH");
        assertEquals(service.getLocalPath(url), path);
        assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
        assertEquals(CacheState.DOWNLOADED, service.getState(url));
        assertEquals(url, sent(P + "AudioCache.broadcast.DOWNLOADING").getStringExtra(P + "extra.FROM_URI"));
        assertEquals("DOWNLOADED", sent(P + "AudioCache.broadcast.STATUS_CHANGE").getStringExtra(P + "extra.STATUS"));

        // A second DOWNLOAD of a cached URL answers with ALREADY_IN_CACHE and the existing path,
        // and starts no FileDownloader.
        start("DOWNLOAD", url);
        assertEquals(path, sent(P + "AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        assertNull(shadowOf(app).getNextStartedService());

        // After DELETE the file is gone, isPending is false and the state reads READY again.
        start("DELETE", url);
        await(() -> sent(P + "AudioCache.broadcast.DELETED") != null);
        assertFalse(new File(path).exists());
        assertFalse(service.isPending(url));
        assertEquals(CacheState.READY, service.getState(url));
    }

    @Test
    public void twoTracksWithOneFileNameAreEachFetchedIntoTheirOwnFile() throws Exception {
        // The handlers run on the server's threads, so the list they fill is a
        // CopyOnWriteArrayList.
        List<String> fetched = new CopyOnWriteArrayList<String>();
        // Both paths end in theme.wav, yet each must get its own cache file, found through
        // AudioItem.getCacheFile, with the .wav ending kept.
        for (String name : new String[] {"/morning/theme.wav", "/evening/theme.wav"}) {
            server.createContext(name, ex -> {
                fetched.add(name);
                ex.sendResponseHeaders(200, name.length());
                ex.getResponseBody().write(name.getBytes());
                ex.close();
            });
            start("DOWNLOAD", base + name);
            runStarted(FileDownloader.class);
            // Each download finishes before the next one starts, so fetched lists the two paths in
            // loop order.
            await(() -> service.getState(base + name) == CacheState.DOWNLOADED);
        }
        assertEquals(Arrays.asList("/morning/theme.wav", "/evening/theme.wav"), fetched);
        for (String name : fetched) {
            AudioItem item = new AudioItem(base + name, "Theme", "", SourceType.URI);
            assertEquals(item.getCacheFile().getPath(), service.getLocalPath(base + name));
            assertTrue(service.getLocalPath(base + name).endsWith(".wav"));
            assertArrayEquals(name.getBytes(), Files.readAllBytes(item.getCacheFile().toPath()));
        }
    }

    @Test
    public void refusedTypeMissingFileAndCancelEndTheDownloadWithoutAFile() throws Exception {
        // /page.html is refused for its type, and /gone.wav matches no context, so HttpServer
        // answers 404. Both must end in ERROR with a non-empty message and no file at the local
        // path.
        for (String name : new String[] {"/page.html", "/gone.wav"}) {
            start("DOWNLOAD", base + name);
            runStarted(FileDownloader.class);
            await(() -> service.getState(base + name) == CacheState.ERROR);
            Intent error = sent(P + "AudioCache.broadcast.ERROR");
            assertEquals(base + name, error.getStringExtra(P + "extra.FILE"));
            assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").length() > 0);
            assertFalse(new File(service.getLocalPath(base + name)).exists());
        }

        // The query makes the handler stop after 100 bytes until release is counted down, which
        // holds the download in DOWNLOADING.
        String url = base + "/track.wav?slow";
        start("DOWNLOAD", url);
        Service downloader = runStarted(FileDownloader.class);
        await(() -> service.getState(url) == CacheState.DOWNLOADING);
        // cancelDownload starts FileDownloader again. That intent is handed to the running
        // downloader with startId 2, as a second start command would arrive.
        service.cancelDownload(url);
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // The rest of the body is released only after the cancel, so the cancel is seen while the
        // transfer is still open. Neither the file nor its .part sibling may remain.
        release.countDown();
        await(() -> service.getState(url) == CacheState.CANCELLED);
        assertFalse(new File(service.getLocalPath(url)).exists());
        assertFalse(new File(service.getLocalPath(url) + ".part").exists());
    }

    @Test
    public void theMapIsTheSameAfterASaveAndALoad() throws Exception {
        String url = base + "/track.wav";
        // Priority 3, a path and the available flag are set so that all three can be checked after
        // the round trip.
        service.putItem(url, 3, CacheState.READY);
        service.setPath(url, "/somewhere/track.wav");
        service.setAvailable(url, true);
        AudioCacheMap saved = (AudioCacheMap) service.cache;
        // Writes the map to a Parcel, resets the position to 0 and reads it back, which checks the
        // Parcelable form separately from the file save.
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AudioCacheMap parcelled = (AudioCacheMap) AudioCacheMap.CREATOR.createFromParcel(parcel);
        assertEquals("/somewhere/track.wav", parcelled.getLocalPath(url));

        // SAVE_CACHE names the file in the FILENAME extra, and requestLoad then reads the same
        // name back through AudioCacheLoader.
        service.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE").putExtra(P + "extra.FILENAME", "Radio41679_cache.dat"), 0, 1);
        runStarted(AudioCacheSaver.class);
        await(() -> sent(P + "AudioCache.broadcast.SAVED") != null);
        service.requestLoad("Radio41679_cache.dat");
        runStarted(AudioCacheLoader.class);
        await(() -> sent(P + "AudioCache.broadcast.LOADED") != null);

        // The loaded map replaces the service's cache object but keeps the same keys and item
        // fields.
        assertNotSame(saved, service.cache);
        assertEquals(saved.items.keySet(), ((AudioCacheMap) service.cache).items.keySet());
        CacheItem item = service.getItem(url);
        assertEquals(CacheState.READY, item.getState());
        assertEquals(3, item.priority);
        assertTrue(item.available);
        assertEquals("/somewhere/track.wav", item.path);
        // The loaded map reports its changes through the service again.
        service.setItem(url, CacheState.QUEUED);
        assertEquals("QUEUED", sent(P + "AudioCache.broadcast.STATUS_CHANGE").getStringExtra(P + "extra.STATUS"));
    }
}
