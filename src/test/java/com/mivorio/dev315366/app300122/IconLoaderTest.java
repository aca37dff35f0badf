/*
 * Runs IconLoader's worker Runnable on a plain thread, with requests placed straight into its
 * queue, and checks which icons are delivered and on which thread. The first pass loads icon 0
 * into BitmapIconCache and delivers nothing for index 5. The second pass is a request that leaves
 * iconId unset. Each pass joins the worker thread and then idles the main looper, because delivery
 * is posted to the main thread.
 */
package com.mivorio.dev315366.app300122;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IconLoaderTest {
    @Test
    public void servesFromTheTypedArrayThenFromTheCacheOnTheHandlersThread() throws Exception {
        BitmapIconCache cache = new BitmapIconCache(RuntimeEnvironment.getApplication());
        IconLoader loader = new IconLoader(cache, RuntimeEnvironment.getApplication());
        final List<Drawable> delivered = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        IconListener listener = drawable -> {
            delivered.add(drawable);
            threads.add(Thread.currentThread());
        };
        for (int iconId : new int[] {0, 5}) {
            IconRequest request = new IconRequest(loader, (byte) 0);
            request.iconId = iconId;
            request.listener = listener;
            loader.queue.add(request);
        }
        // join returns only when the Runnable ends, so the worker must stop by itself once the
        // queue is empty.
        Thread worker = new Thread(loader.worker);
        worker.start();
        worker.join();
        // Listener calls are posted to the main looper, so nothing is delivered until the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 5 is past the array's end: nothing is delivered for it.
        assertEquals(1, delivered.size());
        assertTrue(cache.hasIcon(0));

        // A fresh worker thread handles a second request after icon 0 is already in the cache.
        IconRequest again = new IconRequest(loader, (byte) 0);
        again.listener = listener;
        loader.queue.add(again);
        worker = new Thread(loader.worker);
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, delivered.size());
        assertNotNull(delivered.get(1));
        // Both deliveries, the first load and the repeat, reach the listener on the main thread.
        assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
        assertEquals(Looper.getMainLooper().getThread(), threads.get(1));
    }
}
