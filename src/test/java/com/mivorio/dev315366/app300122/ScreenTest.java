/*
 * Robolectric UI tests for the Radio41679 screen and the other launcher sections, with one
 * AudioService instance bound in place of the real one. settle pumps the main looper and then runs
 * each started service by hand, until none is pending. AudioService starts go to the bound
 * instance through onStartCommand, and any other start is run as the section's playlist manager.
 * Tests call settle after any action that may start a service or broadcast. The tests cover the
 * listed rows, play and pause, the seek bar and paused clock, keeping the playing track, shuffle
 * and repeat settings, refresh, track info, share, the common menu, and every other section.
 */
package com.mivorio.dev315366.app300122;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTest {
    private static final String PM = "com.mivorio.dev315366.app300122.Radio41679.PlaylistManager.";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced at 638 for the fresh-screen case. settle forwards AudioService starts to this same
     * object, so the bound and the started service share state.
     */
    private AudioService service;
    /**
     * Kept so tests can drive lifecycle steps such as pause, restart and recreate.
     */
    private ActivityController<? extends Activity> controller;
    private Radio41679 screen;

    /** Opens the manifest's launcher activity, with the playback service there to bind. */
    @Before
    public void open() throws Exception {
        service = Robolectric.buildService(AudioService.class).create().get();
        // Registering the binder from onBind(null) makes the screen's bindService connect to this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
        // The activity is taken from the manifest's launch entry. The cast at 448 fails if that
        // entry is not Radio41679.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(launcher, launch).setup();
        screen = (Radio41679) controller.get();
        // The initial load or expand is finished before any test body runs.
        settle();
    }

    /** Runs the services the screen starts, and what they send back, until all is quiet. */
    private void settle() {
        // Each pass idles the main looper so posted work and receivers run, then takes the next
        // started service; it returns once none is left. A service run can start others or
        // broadcast, which is why it loops.
        for (Intent started; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if ((started = shadowOf(app).getNextStartedService()) == null)
                return;
            if (started.getComponent().getClassName().equals(AudioService.class.getName()))
                service.onStartCommand(started, 0, 1);
            else
                try {
                    // The section's own playlist manager.
                    Class<? extends IntentService> manager = Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class);
                    Robolectric.buildIntentService(manager, started).create().handleIntent();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
        }
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private View row(int position) {
        return row(screen.getListView(), position);
    }

    /**
     * Passing a null convertView builds a fresh row from the adapter's current data, so the row
     * reflects state at the moment of the call.
     */
    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The row marked as playing, or -1. */
    private int playingRow() {
        for (int i = 0; i < screen.getListView().getCount(); i++)
            if (((android.widget.ImageView) row(i).findViewById(R.id.row_state)).getDrawable() != null)
                return i;
        return -1;
    }

    /** Whether an indeterminate progress spinner shows, as the refresh item's action view does. */
    private boolean spinning(View view) {
        // isShown requires every ancestor to be visible too. The search is depth-first over the
        // whole view tree.
        if (view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate() && view.isShown())
            return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (spinning(((ViewGroup) view).getChildAt(i)))
                return true;
        return false;
    }

    /** Long-presses a row and picks the context menu entry with the title. */
    private void longPress(int position, int title) {
        // The menu is built by hand and filled by the screen as a real long-press would. Each
        // entry whose title equals the string resource is then selected.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, screen.getListView(), new AdapterView.AdapterContextMenuInfo(row(position), position, position));
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().equals(screen.getString(title)))
                screen.onContextItemSelected(menu.getItem(i));
    }

    /** Waits for the track-info task and shows its dialog's title, tags and stream text. */
    private String trackInfo() throws Exception {
        ((AsyncTask<?, ?, ?>) screen.trackInfoTask).get();
        // Blocks on the screen's task, which throws if the task failed. settle then lets its
        // main-looper work show the dialog. The five fields are joined with "|", for example
        // "Station Jingle|Radio 41679|Idents|2015|" when the stream text is empty.
        settle();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
        return text(dialog, R.id.title_text) + "|" + text(dialog, R.id.artist_text) + "|" + text(dialog, R.id.album_text)
                + "|" + text(dialog, R.id.year_text) + "|" + text(dialog, R.id.shoutcast_text);
    }

    /** The start command (README): prints what the screen shows and writes target/screen.png. */
    @Test
    public void opensFromTheLauncherAndListsItsTracks() throws Exception {
        // Builds a text dump of the action bar title, each row's title and description, and the
        // now-playing title. The dump is printed and also used as the assertion message.
        StringBuilder shown = new StringBuilder("Action bar: " + screen.getSupportActionBar().getTitle() + "\n");
        ListView list = screen.getListView();
        for (int i = 0; i < list.getCount(); i++)
            shown.append("Row ").append(i + 1).append(": ").append(text(row(i), R.id.row_title)).append(" - ")
                    .append(text(row(i), R.id.row_description)).append("\n");
        shown.append("Now playing: ").append(text(screen.getWindow().getDecorView(), R.id.track_title));
        System.out.println(shown);
        assertTrue(shown.toString(), shown.toString().startsWith("Action bar: Radio\nRow 1: Radio 41679 Live - The station's"));
        assertEquals(5, list.getCount());
        assertEquals("Station Jingle (Short)", text(row(3), R.id.row_title));
        assertEquals(app.getString(R.string.no_track), ((TextView) screen.findViewById(R.id.track_title)).getText().toString());

        View decor = screen.getWindow().getDecorView();
        // The bitmap matches the decor view's size. NATIVE graphics mode makes Canvas draw real
        // pixels. The path is relative to the working directory.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
    @Test
    public void tappingARowPlaysItAndPauseTurnsBackToPlay() {
        String show = "http://127.0.0.1:8000/shows/morning_show.mp3";
        // Registers a 60000 ms duration and a 0 ms preparation delay for this URL, so the shadow
        // player can prepare it. Row 2 plays this URL, as the share test shows.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(show), new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(screen.getListView()).performItemClick(2);
        settle();
        assertTrue(service.isPlaying());
        // Play and pause swap visibility while a track plays.
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals("Morning Show", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
        assertNotNull("the playing row is marked", ((android.widget.ImageView) row(2).findViewById(R.id.row_state)).getDrawable());
        assertNull(((android.widget.ImageView) row(1).findViewById(R.id.row_state)).getDrawable());

        screen.findViewById(R.id.pause).performClick();
        settle();
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void theSeekBarSpansTheFirstTrackPlayedAndThePausedClockBlinks() {
        // Every source reports a 4000 ms duration, which becomes the seek bar's max.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        shadowOf(screen.getListView()).performItemClick(2);
        settle();
        idleFor(2000);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(4000, bar.getMax());
        // After 2000 ms of idling, progress must fall between 1000 and 3000 ms. The window allows
        // for when the update ticks land.
        assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() >= 1000 && bar.getProgress() <= 3000);

        screen.findViewById(R.id.pause).performClick();
        settle();
        StringBuilder clock = new StringBuilder();
        // Four samples 500 ms apart while paused must strictly alternate, for example "on off on
        // off ", so the current-time view blinks.
        for (int i = 0; i < 4; i++) {
            idleFor(500);
            clock.append(screen.findViewById(R.id.time_current).getVisibility() == View.VISIBLE ? "on " : "off ");
        }
        assertTrue(clock.toString(), clock.toString().matches("(on off |off on ){2}"));
    }

    @Test
    public void thePlayingTrackIsKeptWhenTheScreenComesBackOrRefreshes() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The same check runs twice: once after a full pause, stop, restart, start and resume, and
        // once after the refresh menu item.
        for (boolean comesBack : new boolean[] {true, false}) {
            shadowOf(screen.getListView()).performItemClick(1);
            settle();
            if (comesBack)
                controller.pause().stop().restart().start().resume();
            else
                shadowOf(screen).clickMenuItem(R.id.refresh);
            settle();
            assertEquals(1, playingRow());
            // Its end goes on to the next track, and Next plays the one after that.
            idleFor(3100);
            settle();
            assertEquals("Morning Show", service.getNowPlayingText());
            screen.findViewById(R.id.next).performClick();
            settle();
            assertEquals("Station Jingle (Short)", service.getNowPlayingText());
            assertEquals(3, playingRow());
        }
    }

    @Test
    public void shuffleAndRepeatIndicatorsSwitchAndAreKept() {
        View shuffle = screen.findViewById(R.id.indicator_shuffle_box);
        View repeat = screen.findViewById(R.id.indicator_repeat_box);
        // The modes are stored in this preferences file under the keys PLAYLIST_MODE and
        // REPEAT_MODE.
        android.content.SharedPreferences prefs = screen.getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", Context.MODE_PRIVATE);
        // Each click toggles shuffle, shows a toast and stores the mode. Three clicks leave
        // SHUFFLE on.
        shuffle.performClick();
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        shuffle.performClick();
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
        shuffle.performClick();

        StringBuilder modes = new StringBuilder();
        // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, storing the mode
        // and showing a toast at each step.
        for (int i = 0; i < 3; i++) {
            repeat.performClick();
            modes.append(screen.playlist.getRepeatMode()).append(' ').append(prefs.getString("REPEAT_MODE", null)).append(' ')
                    .append(ShadowToast.getTextOfLatestToast()).append('|');
        }
        assertEquals("ONE_TRACK ONE_TRACK Repeating the current song.|ALL_TRACKS ALL_TRACKS Repeating all songs.|OFF OFF Repeat is off.|",
                modes.toString());

        // A refreshed playlist keeps the screen's shuffle mode.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        settle();
        assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());

        // A screen opened afresh, with a service that holds no playlist, takes the saved mode.
        controller.pause().stop().destroy();
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
        // The destroyed screen's intent is reused, so the relaunch matches the original.
        screen = Robolectric.buildActivity(Radio41679.class, screen.getIntent()).setup().get();
        settle();
        assertEquals(PlaylistMode.SHUFFLE, screen.playlist.getPlaylistMode());
    }

    @Test
    public void refreshExpandsThePlaylistAgainWithTheSpinnerShowing() {
        Playlist before = screen.playlist;
        shadowOf(screen).clickMenuItem(R.id.refresh);
        // peek leaves the start queued, so settle at 652 still runs it.
        assertEquals(PM + "action.EXPAND", shadowOf(app).peekNextStartedService().getAction());
        // Only the looper is idled and the manager is not run, so the spinner is caught while the
        // expand is still pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(spinning(screen.getWindow().getDecorView()));
        settle();
        // The screen holds a new object equal by sameAs to the old one, and the status SAVED shows
        // the refresh also saved the playlist.
        assertTrue(screen.playlist != before && screen.playlist.sameAs(before));
        assertEquals(5, screen.getListView().getCount());
        assertFalse(spinning(screen.getWindow().getDecorView()));
        assertEquals(PlaylistStatus.SAVED, Radio41679_PlaylistManager.readStatus(screen));
    }

    @Test
    public void trackInfoShowsTheShippedTracksTagsAndAStreamsStats() throws Exception {
        // File-descriptor sources are keyed by their offset, so the source built at 663 matches
        // the one the screen opens for the same asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        AssetFileDescriptor afd = app.getAssets().openFd("Radio41679/radio_playlist_300122_315366_41679/station_jingle.wav");
        DataSource jingle = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        // Artist, album and year come from this registered metadata. The title comes from the
        // row's own title.
        ShadowMediaMetadataRetriever.addMetadata(jingle, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Radio 41679");
        ShadowMediaMetadataRetriever.addMetadata(jingle, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Idents");
        ShadowMediaMetadataRetriever.addMetadata(jingle, MediaMetadataRetriever.METADATA_KEY_YEAR, "2015");
        longPress(1, R.string.audio_context_menu_track_info);
        assertEquals("Station Jingle|Radio 41679|Idents|2015|", trackInfo());
        // Robolectric's showDialog prepares a dialog only when it creates it.
        screen.removeDialog(2);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            // The assertion at 684 maps these values: 12 listeners, 40 peak, 100 max, 9 unique,
            // 128 kbps, and "Morning Tune" as the song.
            byte[] body = "<html><body>12,1,40,100,9,128,Morning Tune</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The uri field of row 0 is set directly to the server root, and the screen asks for
            // /7.html under it.
            screen.playlist.getItem(0).uri = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            longPress(0, R.string.audio_context_menu_track_info);
            assertEquals("Radio 41679 Live\n\nMorning Tune||||The stream is online.\nListeners: 12 (9 unique)\n"
                    + "Peak listeners: 40\nMax listeners: 100\nBitrate: 128 kbps", trackInfo());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aTrackInfoDialogComesBackWithTheScreenBeforeItsPlaylist() {
        // The fetch is still running when the screen is recreated.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        longPress(1, R.string.audio_context_menu_track_info);
        controller.recreate();
        screen = (Radio41679) controller.get();
        // Android shows the saved dialog again as it restores the screen; Robolectric does not.
        screen.showDialog(3);
        settle();
        assertEquals(5, screen.getListView().getCount());
    }

    @Test
    public void shareSendsTheTracksText() {
        longPress(2, R.string.audio_context_menu_share);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text is "Listening to ", then the title, a space, and the uri.
        assertEquals("Listening to Morning Show http://127.0.0.1:8000/shows/morning_show.mp3", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theCommonMenuOpensAboutAndSettings() {
        shadowOf(screen).clickMenuItem(R.id.about);
        android.app.Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("About Radio", shadowOf(about).getTitle().toString());
        // The About dialog shows the analytics notice.
        assertEquals(View.VISIBLE, about.findViewById(R.id.analytics_notice).getVisibility());

        shadowOf(screen).clickMenuItem(R.id.settings);
        settle();
        assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Every other section from its own launcher entry: its rows are its arrays' tracks with its .m3u expanded
     *  and saved; a tapped row plays, and Next goes on to the following row. */
    @Test
    public void everyOtherSectionOpensFromItsLauncherEntryPlaysARowAndGoesOnWithNext() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        int walked = 0;
        // Walks every launcher activity in the package, skipping Radio41679 because the other
        // tests cover it.
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
            String name = entry.activityInfo.name, section = name.substring(name.lastIndexOf('.') + 1);
            if (section.equals("Radio41679"))
                continue;
            Intent launch = new Intent(main).setClassName(app, name);
            // The cast to SherlockListActivity gives access to getListView.
            SherlockListActivity other = (SherlockListActivity) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();
            settle();
            // Each section's titles array is found by name as section + "_track_titles".
            String[] titles = app.getResources().getStringArray(app.getResources().getIdentifier(section + "_track_titles", "array", app.getPackageName()));
            ListView list = other.getListView();
            assertEquals(section, 3, list.getCount());
            assertEquals(section, titles[0], text(row(list, 0), R.id.row_title));
            assertEquals(section, titles[1], text(row(list, 1), R.id.row_title));
            // Row 2 comes from the expanded .m3u. substring(5) drops the first five characters, so
            // "Radio41679" would give "41679".
            assertEquals(section, "Radio " + section.substring(5) + " Night Stream", text(row(list, 2), R.id.row_title));
            assertTrue(section, app.getFileStreamPath(section + "_playlist.json").exists());

            shadowOf(list).performItemClick(1);
            settle();
            assertTrue(section, service.isPlaying());
            assertEquals(section, titles[1], ((TextView) other.findViewById(R.id.track_title)).getText().toString());
            assertEquals(section, View.VISIBLE, other.findViewById(R.id.pause).getVisibility());
            // Next moves from row 1 to the night stream on row 2.
            other.findViewById(R.id.next).performClick();
            settle();
            assertEquals(section, "Radio " + section.substring(5) + " Night Stream", service.getNowPlayingText());
            walked++;
        }
        // The count must match the number of other launcher sections in the manifest.
        assertEquals("the sections beside Radio41679", 19, walked);
    }
}
