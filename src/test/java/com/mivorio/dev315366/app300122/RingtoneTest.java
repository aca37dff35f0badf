/*
 * Tests the service that makes an audio item the default sound of a given ringtone type.
 * Robolectric's shadow content resolver records each MediaStore insert and captures the bytes
 * written to a registered row URI. setAs sends the same extras the screen does, runs
 * onHandleIntent directly, and returns the action of the last broadcast.
 */
package com.mivorio.dev315366.app300122;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    /**
     * The extra keys and the broadcast actions share this prefix.
     */
    static final String P = "com.mivorio.dev315366.app300122.SetRingtoneService.";
    /**
     * The assets folder that asset items are resolved under.
     */
    static final String FOLDER = "Radio41679/radio_playlist_300122_315366_41679";
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowContentResolver resolver = shadowOf(app.getContentResolver());

    /** Runs the service on the intent the screen sends, and returns the action it broadcast. */
    private String setAs(AudioItem item, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(P + "AUDIO_ITEM", item)
                .putExtra(P + "AUDIO_FOLDER", FOLDER)
                .putExtra(P + "RINGTONE_TYPE", type);
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void setsTheShippedTrackAsTheNotificationSound() throws Exception {
        // The first row Robolectric's resolver inserts gets id 1.
        Uri registered = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream copied = new ByteArrayOutputStream();
        // Bytes the service writes to this row URI are collected in copied, so they can be
        // compared with the source.
        resolver.registerOutputStream(registered, copied);

        String action = setAs(new AudioItem("station_jingle.wav", "Jingle", "", SourceType.ASSET), RingtoneManager.TYPE_NOTIFICATION);

        assertEquals(P + "RINGTONE_SET", action);
        // The copied bytes equal the asset at FOLDER + "/station_jingle.wav", so an asset item's
        // uri is taken relative to the folder extra.
        try (InputStream shipped = app.getAssets().open(FOLDER + "/station_jingle.wav")) {
            assertArrayEquals(shipped.readAllBytes(), copied.toByteArray());
        }
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        // TYPE_NOTIFICATION places the row under "Notifications" and flags it IS_NOTIFICATION. The
        // alarm test below gets "Alarms".
        assertEquals("Notifications", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(values.getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        // The new row becomes the default sound for the requested type.
        assertEquals(registered, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void aCachedTrackIsCopiedOnceCachedAndGivesErrorBefore() throws Exception {
        AudioItem remote = new AudioItem("http://127.0.0.1:9/tune.mp3", "Remote", "", SourceType.URI);
        // A URI item with no cache file yields ERROR and inserts no row.
        assertEquals(P + "ERROR", setAs(remote, RingtoneManager.TYPE_ALARM));
        assertTrue(resolver.getInsertStatements().isEmpty());

        // Once the item's cache file holds the three bytes 1, 2, 3, those same bytes are copied
        // into the new alarm row.
        remote.getCacheFile().getParentFile().mkdirs();
        Files.write(remote.getCacheFile().toPath(), new byte[] {1, 2, 3});
        ByteArrayOutputStream copied = new ByteArrayOutputStream();
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1), copied);
        assertEquals(P + "RINGTONE_SET", setAs(remote, RingtoneManager.TYPE_ALARM));
        assertArrayEquals(new byte[] {1, 2, 3}, copied.toByteArray());
        assertEquals("Alarms", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }
}
