/*
 * Shows a radio station's playlist as a list and drives playback by sending action intents to
 * AudioService, from the control buttons, row clicks and the long-press context menu. When
 * expandable storage exists, the playlist is loaded, expanded and saved in the background by
 * Radio41663_PlaylistManager, which hands it over through its static current playlist and then
 * broadcasts; PlaylistManagerReceiver adopts the result, syncs it with the service and redraws the
 * list. Otherwise a fixed playlist is built from resource arrays in onCreate. onStart binds the
 * service and registers the receivers, and onStop undoes both. The playlist, the bound service
 * references and the track info fields are shared by the activity and its nested receivers.
 */
package com.mivorio.dev315366.app300122;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio41663 extends 
				SherlockListActivity 
				implements OnClickListener {

   private static boolean debugEnabled = true;
   
   /**
    * Elapsed-time label, looked up lazily by setElapsedTime. It also hosts the positionUpdater
    * callbacks, which is why onStop removes callbacks through it.
    */
   TextView timeCurrentView;
   /**
    * Control buttons are found after the control stub is inflated in onCreate. updatePlayButtons
    * looks them up again if they are still null, and it shows only one of play and pause at a
    * time.
    */
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;

   /**
    * -1 means no theme has been picked yet; onCreate then replaces it with ThemeHelper's default,
    * and the value is used for the action bar and the share fallback text.
    */
   int themeId = -1;
   private ImageView backgroundImage;

   
   /**
    * The bound playback service, or null while unbound or after onDestroy; every use in this class
    * checks for null first.
    */
   AudioService audioService;
   /**
    * Together with serviceBinding this stops double binding: onStart binds only when both are
    * false, and onStop unbinds when either is true and then clears both.
    */
   boolean serviceConnected = false;
   private boolean serviceBinding = false;
   /**
    * Drives the blinking of the elapsed time while playback is paused; startBlinking and
    * stopBlinking forward to it.
    */
   ProgressTicker playbackTimer;
   private PlaybackMode playerType = PlaybackMode.STREAM;

   /**
    * The list's playlist. PlaylistManagerReceiver replaces it as a whole when a load or expansion
    * finishes, so keep no long-lived references to an older instance.
    */
   Playlist playlist;

   private ServiceConnection serviceConnection;

   /**
    * Switches for the context menu entries. They are checked both when the menu is built and again
    * when an entry is picked, so a disabled entry does nothing even if its group id arrives.
    */
   private boolean ringtoneMenuEnabled = false;
   private boolean notificationMenuEnabled = false;
   private boolean alarmMenuEnabled = false;
   private boolean shareMenuEnabled = true;
   /**
    * Controls whether the options menu keeps the share action provider or removes the share item.
    */
   private boolean shareEnabled = false;
   boolean extraOptionsEnabled = false;
   private boolean retainingConfig;
   /**
    * True when the playlist comes from Radio41663_PlaylistManager rather than static resources; it
    * decides saving in onStop and reloading in onRestart.
    */
   private boolean playlistExpandable;
   /**
    * Set only while the refresh action exists in the options menu; showProgressIndicator puts a
    * spinner in it.
    */
   private MenuItem refreshMenuItem;
   /**
    * Whether the refresh item stays in the options menu. It is saved in the instance state because
    * the menu can be rebuilt after the playlist decision in onCreate.
    */
   private boolean refreshActionNeeded;
   /**
    * Remembers a spinner request made before the options menu existed; onCreateOptionsMenu shows
    * the spinner once refreshMenuItem is found.
    */
   private boolean progressPending;
   /**
    * When true, the next updateList call starts track 0 if the service is idle or busy with
    * another playlist, and then clears the flag.
    */
   boolean listNeedsUpdate;
   /**
    * Background cache scan, started by startCacheRefreshTask and cancelled in onStop.
    */
   private Radio41663CacheRefreshTask cacheRefreshTask;
   /**
    * Shared by all instances; it decides whether the action bar's home button acts as "up" for the
    * "list" screen.
    */
   private static HomeUpChecker homeUpChecker = new HomeUpChecker();
   /**
    * Added to list positions to turn them into playlist indexes, both for row clicks and for
    * context menu entries.
    */
   private int playlistOffset;
   /**
    * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
    * and cleared.
    */
   private Parcelable listState;
   
   private ServiceConnection audioCacheConnection;
   
   AudioCacheService audioCacheService;
   AudioCache pendingTask;
   /**
    * A single toast is reused so that a new status message replaces the one on screen instead of
    * queueing behind it.
    */
   private Toast statusToast = null;
   /**
    * The task fetching info for dialog 3; onDestroy cancels it.
    */
   TrackInfoTask trackInfoLoader;
   private View trackInfoView;
   /**
    * The flag and the texts below describe the track info dialog. They are saved in and restored
    * from the instance state so the dialog can be refilled after a configuration change.
    */
   boolean showingTrackInfo;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Vertical scroll of the track info dialog, saved on state save and posted back through
    * Radio41663ScrollToPositionRunnable.
    */
   int trackInfoScrollY;
   private AudioServiceReceiver audioServiceReceiver;
   private SetRingtoneReceiver ringtoneReceiver;
   private PlaylistManagerReceiver playlistReceiver;
   /**
    * Used to post error toasts from onPrepareDialog so they run after the dialog call returns.
    */
   private final Handler handler = new Handler();
   private int rotationValue = -1;
   boolean audioCacheBound;
   
   /**
    * Item whose info dialog 3 should fetch. It is saved under "GettingTrackInfo" so a fetch in
    * progress counts as restored track info after recreation.
    */
   AudioItem pendingTrackInfoItem;

   private TextView trackTitleView;
   SeekBar seekBar;
   /**
    * Mirrors the last text given to setTrackTitle, even when the title view was not found, so it
    * survives a state save.
    */
   String statusText;
   
   /**
    * Posted one second ahead on timeCurrentView by updateNowPlaying to refresh the elapsed time.
    */
   Runnable positionUpdater;

   /**
    * Each activity instance builds its own service connections and runnables, each holding this
    * activity, so callbacks always reach the current instance.
    */
   public Radio41663() {
      playbackTimer = null;
      serviceConnection = new PlayerServiceConnection(this);
      audioCacheConnection = new CacheServiceConnection(this);
      positionUpdater = new ProgressUpdateRunnable(this);
      playbackTimer = new ProgressTicker(new BlinkIndicatorRunnable(this));
   }

   //==========================================================================
   // Public event handlers
   //==========================================================================
   @Override // OnClickListener
   public void onClick(View v) {
      // Clicks with no view are ignored; otherwise the view id picks the action.
      if (v != null) {
         int viewId = v.getId();
         if (viewId == R.id.play) {
            if (audioService != null) {
               // Try to start playing
               audioService.setPlaylist(playlist);
               audioService.absolveUserInteraction();
               final Intent startIntent = new Intent(audioService.getPlayAction(), null,
                     this, audioService.getClass());
               // With no playlist the track index falls back to 0.
               final int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
               // Start playing the appropriate track
               startIntent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", trackIndex);
               // Same player type value as the bind intent in onStart.
               startIntent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);      
               startService(startIntent);
               AnalyticsHelper.sendEvent("Radio", 
                											"Play",
                											"Radio41663");
            }
         } else if (viewId == R.id.pause) {
            if (audioService != null) {
               final Intent pauseIntent = new Intent(audioService
                     .getPauseAction(), null, this,
                     audioService.getClass());
               startService(pauseIntent);
            }
         } else if (viewId == R.id.stop) {
            if (audioService != null) {
               Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(stopIntent);
            }
         } else if (viewId == R.id.prev) {
            // If the service is already playing this playlist, the service moves to the previous
            // track. Otherwise only the local cursor moves and the list is redrawn so the
            // highlighted row changes, without starting playback.
            if (isPlayingThisPlaylist()) {
               Intent prevIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
               startService(prevIntent);
            } else if (playlist != null) {
               playlist.previous();
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(Radio41663.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }                  
         } else if (viewId == R.id.next) {
            if (isPlayingThisPlaylist()) {
               Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
               startService(nextIntent);
            } else if (playlist != null) {
               // MANUAL marks this as a user skip, as opposed to an automatic advance.
               playlist.next(AdvanceMode.MANUAL);
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else { 
               Toast.makeText(Radio41663.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (viewId == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL counts as shuffle on, so a tap then switches back to
            // SEQUENTIAL.
            PlaylistMode shuffleMode = getShuffleMode();
            if (shuffleMode == PlaylistMode.SEQUENTIAL) {
               // Shuffle is off - turn shuffle mode on 
               setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            } else {
               // Shuffle is on - turn shuffle mode off
               setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
         } else if (viewId == R.id.indicator_repeat_box) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist it is
            // treated as OFF, so the first tap selects ONE_TRACK.
            RepeatMode mode = (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
            switch (mode) {
            case OFF:
               setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
               break;
            case ONE_TRACK:
               setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
               break;
            case ALL_TRACKS:
               setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
               break;
            }
         }
      }
   }

   /**
    * The item id holds the list position from onCreateContextMenu, and the group id holds the
    * action. An id of -1 goes straight to the superclass; otherwise playlistOffset is added, so
    * position 2 with offset 0 gives index 2.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      int index = item.getItemId();
      boolean handled;
      if (index != -1) {
         index += playlistOffset;
         switch (item.getGroupId()) {
            case 1:
               // Set Ringtone
               if (ringtoneMenuEnabled) setSound(index, RingtoneManager.TYPE_RINGTONE);
               handled = true;
               break;
            case 2:
               // Set Notification Sound
               if (notificationMenuEnabled) setSound(index, RingtoneManager.TYPE_NOTIFICATION);
               handled = true;
               break;
            case 3:
               // Set Alarm Sound
               if (alarmMenuEnabled) setSound(index, RingtoneManager.TYPE_ALARM);
               handled = true;
               break;
            case 4:
               // Share this track
               if (shareMenuEnabled) {
                  Intent i = null;
                  if (playlist != null) {
                     AudioItem currentItem = playlist.getItem(index);
                     if (currentItem != null) {
   
                        // describeItem returns an empty string when there is neither a title nor a
                        // URL; the share text then falls back to the themed station title.
                        String shareText = describeItem(currentItem);
                        if (shareText.length() == 0) {
                           shareText = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId));
                        }
      
                        i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_TEXT, shareText);
                     } else {
                        Toast.makeText(Radio41663.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     }
                  } else {
                     Toast.makeText(Radio41663.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
                  if (i != null) {
                     startActivity(i);
                  }
               }
               handled = true;
               break;
            // Stores the item and opens dialog 3; onPrepareDialog then starts the fetch, and the
            // loader's callback fills the info dialog.
            case 6:
               // Track info
               if (playlist != null) {
                  AudioItem currentItem = playlist.getItem(index);
                  if (currentItem != null) {
                     SourceType loc = currentItem.getType();
                     loc.isLiveStream();
                     pendingTrackInfoItem = currentItem;
                     showDialog(3);
                  }
               }
               handled = true;
               break;
            // Only downloadable items that are not live streams can be fetched. A bound cache
            // service is called directly with autoplay true; otherwise the same request goes out
            // as an intent with the AUTOPLAY extra.
            case 11:
               // Download this track and play
               if (playlist != null) {
                  AudioItem currentItem = playlist.getItem(index);
                  if (currentItem != null && currentItem.isDownloadable()) {
                     SourceType loc = currentItem.getType();
                     if (!loc.isLiveStream()) {
                        if (audioCacheService != null) {
                           // We are bound to the service - call directly
                           audioCacheService.download(currentItem.getUri(), false, true);
                        } else {
                           // Not bound to the service - send an Intent
                           Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", currentItem.getUri());
                           intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
                           startService(intent);
                        }
                        AnalyticsHelper.sendEvent("Radio", 
                               "Play",
                               "Radio41663");
                     }
                  }
               }
               handled = true;
               break;
            // Same as the download-and-play case, with autoplay false in both the direct call and
            // the intent.
            case 12:
               // Download this track
               if (playlist != null) {
                  AudioItem currentItem = playlist.getItem(index);
                  if (currentItem != null && currentItem.isDownloadable()) {
                     SourceType loc = currentItem.getType();
                     if (!loc.isLiveStream()) {
                        if (audioCacheService != null) {
                           // We are bound to the service - call directly
                           audioCacheService.download(currentItem.getUri(), false, false);
                        } else {
                           // Not bound to the service - send an Intent
                           Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", currentItem.getUri());
                           intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
                           startService(intent);
                        }
                     }
                  }
               }
               handled = true;
               break;
            // Cancelling works only through a bound cache service; without one, the entry is
            // consumed and nothing happens.
            case 13:
               if (playlist != null && audioCacheService != null) {
                  AudioItem currentItem = playlist.getItem(index);
                  if (currentItem != null) {
                     audioCacheService.cancelDownload(currentItem.getUri());
                  }
               }
               handled = true;
               break;
            case 14:
               playTrack(index);
               AnalyticsHelper.sendEvent("Radio", 
                      "Play",
                      "Radio41663");
               handled = true;
               break;
            case 15:
               playTrack(index);
               AnalyticsHelper.sendEvent("Radio", 
                      "Play",
                      "Radio41663");
               handled = true;
               break;
            // Acts only when the chosen row is the current track of the playlist the service
            // holds; it then sends the service its pause action.
            case 16:
               if (audioService != null && playlist != null) {
                  if (playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                     audioService.absolveUserInteraction();
                     audioService.doubtUserInteraction(false);
                     Intent playIntent = null;
                     playIntent = new Intent(audioService.getPauseAction(), null, this,
                           audioService.getClass());
                     startService(playIntent);
                  }
               }
               handled = true;
               break;
            // Same guard as the previous case, but sends the service's stop action.
            case 17:
               if (audioService != null && playlist != null) {
                  if (playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                     audioService.absolveUserInteraction();
                     audioService.doubtUserInteraction(false);
                     Intent pauseIntent = null;
                     pauseIntent = new Intent(audioService.getStopAction(), null, this,
                           audioService.getClass());
                     startService(pauseIntent);
                  }
               }
               handled = true;
               break;
            // When the row is the service's current track, the player is released before the entry
            // is queued in the cache, so the file is not in use. Any other row is queued only if
            // the cache service is bound. The list is redrawn only when something was queued or
            // released.
            case 18:
               if (audioService != null && playlist != null) {
                  boolean needNotify = false;
                  if (playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                     audioService.absolveUserInteraction();
                     audioService.doubtUserInteraction(false);
                     audioService.releasePlayer();
                     if (audioCacheService != null) {
                        audioCacheService.putItem(playlist.getEntry(index), 0, CacheState.QUEUED);
                     }
                     needNotify = true;
                  } else {
                     if (audioCacheService != null) {
                        audioCacheService.putItem(playlist.getEntry(index), 0, CacheState.QUEUED);
                        needNotify = true;
                     }                     
                  }
                  if (needNotify) {
                     BaseAdapter adapter = (BaseAdapter)getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }                  
               }
               handled = true;
               break;
            // Deletes the cached file through the bound service, or by an intent when the service
            // is not bound.
            case 19:
               // Delete track
               if (playlist != null) {
                  final AudioItem currentItem = playlist.getItem(index);
                  if (currentItem != null) {
                     if (audioCacheService != null) {
                        // We are bound to the service - call directly
                        audioCacheService.deleteCachedFile(currentItem.getUri());
                     } else {
                        // Not bound to the service - send an Intent
                        Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", currentItem.getUri());
                        startService(intent);
                     }
                  }
               }
               handled = true;
               break;
            // Unknown groups go to the superclass so its own entries still work.
            default:
               handled = super.onContextItemSelected(item);
               break;
         }
      } else {
         handled = super.onContextItemSelected(item);
      }
      return handled;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);
      // The stub becomes the radio control bar. An inflated id of -1 leaves the inflated layout's
      // own id in place, so play, pause and stop can be found by their ids below.
      final ViewStub v = (ViewStub)findViewById(R.id.music_controls);
      if (v != null) {
         v.setLayoutResource(R.layout.radio_controls);
         v.setInflatedId(-1);
         View controls = v.inflate();
         if (controls == null) {
            v.setVisibility(View.GONE);
         } else {
            TextView titleView = (TextView)controls.findViewById(R.id.track_title);
            if (titleView != null) {
               // parseColor throws IllegalArgumentException for a string it cannot parse; the
               // catch keeps the default title color in that case.
               try {
                  titleView.setTextColor(Color.parseColor("#bebebe"));
               } catch (IllegalArgumentException e) {}
            }
         }
      }
   	// Buttons are looked up only after the stub is inflated, because they live in the inflated
   	// control layout.
   	if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         playButton.setOnClickListener((OnClickListener) this);
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         pauseButton.setOnClickListener((OnClickListener) this);
      }
      if (stopButton == null) {
         stopButton = (ImageButton) findViewById(R.id.stop);
      }
      if (stopButton != null) {
         stopButton.setOnClickListener((OnClickListener) this);
      }

      AnalyticsHelper.initialize(this);
    	
      if (themeId == - 1) {
         themeId = ThemeHelper.getDefaultTheme(this);
      }
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         ThemeHelper.setupHomeButton(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
         ThemeHelper.applyTheme(this, actionBar, themeId);
      }
      ListView listView = getListView();
      // Registering the list makes long presses call onCreateContextMenu.
      registerForContextMenu(listView);
      backgroundImage = (ImageView)findViewById(R.id.background_image);
      if (backgroundImage != null) {
         ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio41663_background_image); 
      }
      View frosting = findViewById(R.id.background_frosting);
      if (frosting != null) {
         frosting.setBackgroundColor(2134061875);
      }
      // A max age of 0 is passed when track info is being restored; otherwise expandable playlists
      // get a 24 hour limit below.
      long maxAge = 0;
      boolean trackInfoRestored = false;
      // Restores what onSaveInstanceState wrote, using the same keys.
      if (savedInstanceState != null) {
         // restore state from bundle
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         // Track info counts as restored if the dialog was showing or a fetch was pending.
         trackInfoRestored = showingTrackInfo;
         if (pendingTrackInfoItem != null) {
            trackInfoRestored = true;
         }
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");
         if (statusText != null) {
            setTrackTitle(statusText);
         }
         progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      listNeedsUpdate = false;
      // If the manager is idle, this decides where the playlist comes from. With expandable
      // storage, the saved copy is loaded in the background with a 24 hour limit (60*60*24*1000 =
      // 86,400,000 ms), or 0 when track info is being restored. Otherwise the fixed playlist is
      // built from resource arrays and shown at once.
      if (!Radio41663_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41663_track_types, R.array.Radio41663_track_files);
         if (playlistExpandable) {
            // Load cached playlist if there is one
            refreshActionNeeded = true;
            if (!showingTrackInfo && !trackInfoRestored) {
               // Expire after 24 hours
               maxAge = 60*60*24*1000;
            }
            loadPlaylist(maxAge);
         } else {
            // Load the static playlist
            this.playlist = new PlaylistBuilder(this)
            .setBaseFolder("Radio41663/radio_playlist_300122_315366_41663").setTrackResources(this,
               R.array.Radio41663_track_files,
               R.array.Radio41663_track_titles,
               R.array.Radio41663_track_descriptions, 
               R.array.Radio41663_track_types)
            .setExpandMode(ExpandMode.AUTOMATIC)
            .setPlaylistMode(getShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwnerClass(getClass().getName()).build();
            updateList(listView);
         }            
      } else {
         // Async playlist operation is running
         if (savedInstanceState == null) refreshActionNeeded = playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41663_track_types, R.array.Radio41663_track_files);
         if (Radio41663_PlaylistManager.isExpanding(this)) showProgressIndicator();
      }
      // Volume keys control the music stream while this screen is in front.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      AdManager.onCreate(this);
      AppStarter.start(this);
      
      Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null) {
         rotationValue = display.getRotation();     
      }
   }

   /**
    * Only rows whose offset index is valid in the playlist get entries. Each entry's item id is
    * the list position, not the playlist index, which is why onContextItemSelected adds
    * playlistOffset again.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      // Get hold of the details about the selected item
      final AdapterContextMenuInfo adapterMenuInfo = (AdapterContextMenuInfo) menuInfo;

      int index = adapterMenuInfo.position + playlistOffset;
      if (playlist != null && playlist.isValidIndex(index)) {
         AudioItem item = playlist.getItem(index);
         if (item != null) {
            // Known track on playlist
            menu.setHeaderTitle(item.getTitle());
            // Track info is offered only for rows with a real item; rows without one get a generic
            // header.
            menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
         } else {
            // Unknown track on playlist
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         // Ringtone entries also need a phone-capable device, as checked by isPhoneDevice.
         if (ringtoneMenuEnabled && isPhoneDevice())
            menu.add(1, adapterMenuInfo.position, 0,
                  R.string.audio_context_menu_ringtone);
         if (notificationMenuEnabled)
            menu.add(2, adapterMenuInfo.position, 0,
                  R.string.audio_context_menu_notification_sound);
         if (alarmMenuEnabled)
            menu.add(3, adapterMenuInfo.position, 0,
                  R.string.audio_context_menu_alarm_sound);
         if (shareMenuEnabled)
            menu.add(4, adapterMenuInfo.position, 0,
                  R.string.audio_context_menu_share);
      }
   }

   /**
    * Dialog ids: 0 is the about box, 2 shows track info and 3 is the progress dialog shown while
    * info is fetched. Content is filled later in onPrepareDialog.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      switch (id) {
      case 0:
         dialog = AboutDialog.createDialog(this);
         break;
      case 2:
         // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState can
         // reach its child views.
         trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new Radio41663ClickDismissDialogListener(this))
            .setOnCancelListener(new Radio41663CancelDialogListener(this))
            .create();
         break;
      case 3:
         final ProgressDialog progressDialog = new ProgressDialog(this);
         progressDialog.setMessage(getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         // Cancelling the progress dialog goes to a listener holding this activity.
         progressDialog.setOnCancelListener(new Radio41663CancelTrackTaskListener(this));
         dialog = progressDialog;
         break;
      default:
         dialog = super.onCreateDialog(id);
         break;
      }
      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);
      // The share provider gets its intent once, when the menu is built, and keeps its history in
      // its own file.
      if (shareEnabled) {
         final com.actionbarsherlock.view.MenuItem shareMenuItem = menu.findItem(R.id.share);
         if (shareMenuItem != null) {
             ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
             shareActionProvider.setShareHistoryFileName("share_history.xml");
             shareActionProvider.setShareIntent(createShareIntent());
         }
      } else {
         menu.removeItem(R.id.share);
      }
      ThemeHelper.inflateCommonMenu(inflater, menu);
      // The refresh item stays only for expandable playlists. A spinner requested before the menu
      // existed is shown now that the item can be found.
      if (refreshActionNeeded) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (progressPending) showProgressIndicator();
      } else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy() {
      AdManager.onDestroy(this);
      super.onDestroy();
      // Cancels the track info loader and drops references to the service and the background
      // image, so the destroyed activity is not kept alive through them.
      final AudioService service = audioService;
      if (trackInfoLoader != null) {
         trackInfoLoader.cancel(true);
         trackInfoLoader = null;
      }
      pendingTrackInfoItem = null;
      audioService = null;
      if (backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      // Row positions are shifted by playlistOffset; only non-negative indexes start playback.
      int index = position + playlistOffset;
      if (index >= 0) {
         playTrack(index);
         AnalyticsHelper.sendEvent("Radio", 
                "Play",
                "Radio41663");
      }
      super.onListItemClick(l, v, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
      boolean handled = false;
      switch (item.getItemId()) {
         case R.id.stop:
            if (audioService != null) {
               Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(stopIntent);
            }
            handled = true;
            break;
         case R.id.refresh:
            // The list position is saved before expanding, so updateList can restore it when the
            // expanded playlist arrives.
            saveListPosition();
            expandPlaylist();
            AnalyticsHelper.sendEvent("Radio", 
                  "Refresh",
                  "Radio41663");
            AnalyticsHelper.sendTrackerEvent("Radio", 
                  "Refresh",
                  null);
            handled = true;
            break;
         case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
         // Shuffle items leave handled false, so they are also offered to ThemeHelper and the
         // superclass.
         case R.id.shuffle_mode_on:
            setShuffleMode(PlaylistMode.SHUFFLE, null);
            break;
         case R.id.shuffle_mode_off:
            setShuffleMode(PlaylistMode.SEQUENTIAL, null);
            break;
         // Repeat items count as handled only when a playlist exists.
         case R.id.repeat_mode_off:
            if (playlist != null) {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
            }
            break;
         case R.id.repeat_mode_single:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
            }
            break;
         case R.id.repeat_mode_all:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
            }
            break;
         case R.id.goto_current_track:
            if (playlist != null) {
               AudioService service = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
      }
      // Unhandled items go first to ThemeHelper's common menu items and then to the superclass.
      if (!handled) {
         handled = ThemeHelper.handleMenuItem(this, item);
         
         if (!handled) {
            handled = super.onOptionsItemSelected(item);
         }
      }
      return handled;
   }

   @Override
   protected void onPause() {
      AdManager.onPause(this);
      super.onPause();
      // Saves the list position and player state each time the screen is left.
      saveListPosition();
      retainingConfig = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      // Dialog 2 is filled from the track info fields. Each optional field shows its heading, line
      // and text when non-empty and hides all three otherwise, and a missing title gets a
      // placeholder text.
      if (id == 2) {
         if (showingTrackInfo && trackInfoView != null) {
            TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
               if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                  titleText.setText(trackInfoTitle);
               } else {
                  titleText.setText(getString(R.string.track_has_no_title));
               }
            }
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
               if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
               if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
               if (artistText != null) {
                  artistText.setText(trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            } else {
               if (artistHeading != null) artistHeading.setVisibility(View.GONE);
               if (artistLine != null) artistLine.setVisibility(View.GONE);
               if (artistText != null) artistText.setVisibility(View.GONE);
            }
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
               if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
               if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
               if (albumText != null) {
                  albumText.setText(trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            } else {
               if (albumHeading != null) albumHeading.setVisibility(View.GONE);
               if (albumLine != null) albumLine.setVisibility(View.GONE);
               if (albumText != null) albumText.setVisibility(View.GONE);
            }
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
               if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
               if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
               if (yearText != null) {
                  yearText.setText(trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            } else {
               if (yearHeading != null) yearHeading.setVisibility(View.GONE);
               if (yearLine != null) yearLine.setVisibility(View.GONE);
               if (yearText != null) yearText.setVisibility(View.GONE);
            }
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
               if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
               if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
               if (shoutcastText != null) {
                  shoutcastText.setText(trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            } else {
               if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
               if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
               if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
            }
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
               if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
               if (descriptionText != null) {
                  descriptionText.setText(trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  if (sv != null) {
                     // The scroll is posted so it runs after layout, when the scroll view has its
                     // content height.
                     sv.post(new Radio41663ScrollToPositionRunnable(this, sv));
                  }
               }
            } else {
               if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
               if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
               if (descriptionText != null) descriptionText.setVisibility(View.GONE);
            }
         }
      } else if (id == 3) {
         final AudioItem info = pendingTrackInfoItem;
         if (info != null) {
            final SourceType loc = info.getType();
            if (loc.isLiveStream()) {
               pendingTrackInfoItem = info;
               final ShowStreamInfoCallback callback = new ShowStreamInfoCallback(this, info);
               final RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
               trackInfoLoader = task;
               task.execute(info.getUri());
            } else {
               pendingTrackInfoItem = info;
               final Radio41663ShowMetadataInfoCallback callback = new Radio41663ShowMetadataInfoCallback(this, info);
               if (info.isAsset()) {
                  final ExtractMetadataTask task = new ExtractMetadataTask(callback);
                  trackInfoLoader = task;
                  try {
                     String assetPath = info.getUri();
                     // Assets are resolved under the playlist folder, so folder "Radio41663/x" and
                     // URI "a.mp3" give "Radio41663/x/a.mp3". An empty or missing folder leaves
                     // the URI as it is.
                     String assetRoot = playlist != null ? playlist.getFolder() : null;
                     if (assetRoot != null && !"".equals(assetRoot)) {
                        assetPath = assetRoot + "/" + assetPath;
                     }
                     final AssetManager assetManager = getAssets();
                     final AssetFileDescriptor afd = assetManager.openFd(assetPath);
                     task.execute(afd);
                  } catch (IOException e) {
                     e.printStackTrace();
                     trackInfoLoader = null;
                     pendingTrackInfoItem = null;
                     if (handler != null) {
                        Radio41663ShowTrackInfoErrorRunnable errorTask = new Radio41663ShowTrackInfoErrorRunnable(this, info);
                        handler.post(errorTask);
                     }
                  }
               } else {
                  final InfoLoadTask task = new InfoLoadTask(callback);
                  trackInfoLoader = task;
                  task.execute(info.getUri());
               }
            }
         } else {
            if (handler != null) {
               handler.post(new Radio41663ToastUnableToGetTrackInfo(Radio41663.this));
            }
            AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
         }
      } else if (id == 0) {
         // The about dialog refreshes its analytics notice each time it is shown.
         AboutDialog.updateAnalyticsNotice(dialog);
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Only expandable playlists are refreshed on return. An expanded but unsaved result is
      // expanded again, and a saved one is reloaded with the same 24 hour limit as onCreate
      // (86400000 ms).
      if (playlistExpandable) {
         AdManager.onRestart();
         final PlaylistStatus status = Radio41663_PlaylistManager.getStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(86400000L);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle state) {
      super.onRestoreInstanceState(state);
      // The list state is kept and applied in onResume, once the list has its adapter.
      listState = state.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (listState != null) {
         // Applied once and then cleared, so later resumes keep the current scroll.
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      AdManager.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle state) {
      super.onSaveInstanceState(state);
      final ListView listView = getListView();
      // The list state is also kept in the field, and the keys below must match those read in
      // onCreate.
      listState = listView.onSaveInstanceState();
      state.putParcelable("listState", listState);
      if (pendingTrackInfoItem != null) {
         state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
      }
      state.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // Scroll position is captured only while the info dialog is showing.
      if (showingTrackInfo) {
         if (trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
               trackInfoScrollY = view.getScrollY();
               state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
         }
      }
      state.putString("TrackInfoTitle", trackInfoTitle);
      state.putString("TrackInfoAlbum", trackInfoAlbum);
      state.putString("TrackInfoArtist", trackInfoArtist);
      state.putString("TrackInfoYear", trackInfoYear);
      state.putString("TrackInfoShoutcast", trackInfoShoutcast);
      state.putString("TrackInfoDescription", trackInfoDescription);
      state.putBoolean("StartProgressWhenActionReady", progressPending);
      state.putBoolean("NeedRefreshAction", refreshActionNeeded);
      state.putBoolean("PlaylistIsExpandable", playlistExpandable);
      state.putString("StatusText", statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();
      AdManager.onStart(this);

      ThemeHelper.updateActionBar(getSupportActionBar(), themeId);
      // The playback mode is re-read from preferences on each start.
      playerType = PodcastPreferences.getPlaybackMode(this);
      
      // Bind to the playback service
      if (!serviceConnected && !serviceBinding) {
      	serviceBinding = true;
      	final Intent startIntent = new Intent(
      			"com.mivorio.dev315366.app300122.audio.action.START", null, this, AudioService.class);
      	startIntent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);      	
      	bindService(startIntent, serviceConnection,
      			Context.BIND_AUTO_CREATE);
      }
      
      // Register a broadcast receiver for updates from the service
      if (audioServiceReceiver == null) {
         IntentFilter intentFilter = new IntentFilter(
               "com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
         intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
         intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
         intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
         intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioServiceReceiver = new AudioServiceReceiver(this);
         if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, intentFilter);
         }
      }

      // Set up a receiver to listen for setRingtone broadcasts
      if (ringtoneReceiver == null) {
         IntentFilter intentFilter = new IntentFilter(
               "com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
         intentFilter.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new SetRingtoneReceiver(this);
         if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, intentFilter);
         }
      }

      // Set up a receiver to listen for playlist broadcasts
      if (playlistReceiver == null) {
         IntentFilter intentFilter = new IntentFilter(
               "com.mivorio.dev315366.app300122.Radio41663.PlaylistManager.broadcast.PLAYLIST_LOADED");
         intentFilter.addAction("com.mivorio.dev315366.app300122.Radio41663.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         intentFilter.addAction("com.mivorio.dev315366.app300122.Radio41663.PlaylistManager.broadcast.PLAYLIST_SAVED");
         intentFilter.addAction("com.mivorio.dev315366.app300122.Radio41663.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         intentFilter.addAction("com.mivorio.dev315366.app300122.Radio41663.PlaylistManager.broadcast.ERROR");
         intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new PlaylistManagerReceiver(this);
         if (playlistReceiver != null) {
            registerReceiver(playlistReceiver, intentFilter);
         }
      }
      
      // Refreshes the title, seek bar and buttons in case the service was already bound.
      updateNowPlaying();
      AnalyticsHelper.onActivityStart(this, 
            "Radio"); 
   }

   @Override
   protected void onStop() {
      // Called when this activity is no longer visible
      super.onStop();
      // Expandable playlists are saved when the screen stops, unless the manager is already saving
      // or expanding.
      if (playlistExpandable && !Radio41663_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }
      if (cacheRefreshTask != null) {
         cacheRefreshTask.cancel(true);
         cacheRefreshTask = null;
      }
      // Unbind from the service
      if (timeCurrentView != null) {
          timeCurrentView.removeCallbacks(positionUpdater);
      }
      if (serviceConnected || serviceBinding) {
      	unbindService(serviceConnection);
      	serviceConnected = false;
      	serviceBinding = false;
      }
      if (audioServiceReceiver != null) {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      if (ringtoneReceiver != null) {
         unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }
      if (playlistReceiver != null) {
         unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }
      // Views are dropped so the next start looks them up again, and updateNowPlaying then rereads
      // the title.
      trackTitleView = null;
      seekBar = null;
      hideProgressIndicator();
      AdManager.onStop(this);
      AnalyticsHelper.onActivityStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
      final AudioService service = audioService;
   }

   /**
    * Format example: title "Song", year "1999", artist "Band" and no album give "Song (1999,
    * Band)". With no year, artist or album the result is just "Song". With no title, the URL is
    * used alone. The URL is appended after a space when the item allows URL sharing. A non-empty
    * result is wrapped in R.string.listening_to; an empty one is returned as is.
    */
   private String describeItem(AudioItem item) {
      String shareText = "";
      if (item != null) {
         String title = item.getTitle();
         if (title != null && title.length() > 0) {
            String year = item.getYear();
            String artist = item.getTrackArtist();
            String album = item.getAlbum();
            boolean hasYear = (year != null && year.length() > 0);
            boolean hasArtist = (artist != null && artist.length() > 0);
            boolean hasAlbum = (album != null && album.length() > 0);
            if (hasYear || hasArtist || hasAlbum) {
               shareText = title + " (";
               if (hasYear) {
                  shareText += year;
                  if (hasArtist) {
                     shareText += ", " + artist;
                  }
                  if (hasAlbum) {
                     shareText += ", " + album;
                  }
               } else if (hasArtist) { 
                  shareText += artist;
                  if (hasAlbum) {
                     shareText += ", " + album;
                  }
               } else if (hasAlbum) {
                  shareText += album;
               }
               shareText += ")";
            } else {
               shareText = title;
            }
            if (item.hasShareableUri()) {
               if (shareText.length() > 0) {
                  shareText += " ";
               }
               shareText += item.getUri();
            }          
         } else {
            // Without a title, the share text is the item's URL alone, or empty when there is
            // none.
            String streamUrl = item.getUri();
            if (streamUrl != null && streamUrl.length() > 0) {
               shareText = item.getUri();
            } else {
               shareText = "";
            }
         }
      }
      return shareText.length() > 0 ? getString(R.string.listening_to, shareText) : "";
   }
   
   /**
    * Needs mounted external storage, a playlist and a valid index. Live streams are refused, and a
    * ringtone also needs a phone-capable device. Otherwise SetRingtoneService is started with the
    * item, the playlist folder and the sound type. Each failure shows a toast naming the sound
    * type.
    */
   private void setSound(int index, int type) {
      final String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state)) {
         // External storage is available and writable
         if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(index)) item = playlist.getItem(index);
            if (item != null) {
               SourceType loc = item.getType();
               if (loc.isLiveStream()) {
                  // Can't set a stream
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
               } else if (isPhoneDevice() || type != RingtoneManager.TYPE_RINGTONE) {
                  Intent i = new Intent(this, SetRingtoneService.class);
                  i.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", item);
                  i.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                  i.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE", type);
                  startService(i);
               } else {
                  // Phone device is required for a ringtone
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         // External storage is not available
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
      }
   }
   
   /**
    * Asks the manager to load the saved playlist file, accepting it only if it is no older than
    * maxAgeMillis. The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
    * the latter triggers expandPlaylist.
    */
   private void loadPlaylist(long maxAgeMillis) {
      Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41663.PlaylistManager.action.LOAD", null, this, Radio41663_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41663_playlist.json");
      intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
      startService(intent);
   }
   
   /**
    * Creates the adapter the first time; after that it only swaps in the current playlist, so a
    * new playlist object is shown without replacing the adapter. The scroll position saved by
    * saveListPosition is then restored.
    */
   private void updateList(ListView listView) {
      if (listView != null) {
         if (getListAdapter() == null) {
            final PlaylistAdapter adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio41663);
            setListAdapter(adapter);
         } else {
            PlaylistAdapter adapter = ((PlaylistAdapter)getListAdapter());
            if (adapter != null) {
               adapter.setPlaylist(this.playlist);
            }            
         }
         // Restore placement in list
         SharedPreferences settings = getPreferences(MODE_PRIVATE);
         if (settings != null) {
            int currentIndex = settings.getInt("listIndex", 0);
            int top = settings.getInt("listTop", 0);
            getListView().setSelectionFromTop(currentIndex, top);
         }
         // Track 0 starts when the service is idle, or when it is active on another playlist.
         if (listNeedsUpdate && playlist != null && audioService != null) {
            final boolean matched = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isIdle() || (audioService.isActive() && !matched)) {
               playTrack(0);
            }
            listNeedsUpdate = false;
         }
      }
   }

   // Carries the service's current track over to the given playlist and hands it to the service
   private void syncWithServicePlaylist(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         final Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null) {
            // The service's current track is carried over only when the service holds a different
            // object that still counts as the same playlist. An unrelated playlist returns without
            // handing anything to the service.
            Playlist.synchronizeState();
            if (!servicePlaylist.sameAs(playlist)) {
               if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                  return;
               }
               int index = servicePlaylist.getCurrentIndex();
               // The service's own index is trusted only if it still points at the service's
               // current item. Otherwise that item is searched in the new playlist, first as an
               // item and then by URI, and -1 leaves the new playlist's index unchanged.
               if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                  AudioItem item = audioService.getCurrentItem();
                  if (item != null) {
                     index = newPlaylist.indexOf(item);
                     if (index == -1) {
                        index = newPlaylist.indexOfUri(item.getUri());
                     }
                  } else {
                     index = -1;
                  }
               }
               if (newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }
            // Playback state is copied whenever the service has a playlist, even when no index was
            // carried over.
            newPlaylist.setPlaybackState(audioService.getState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.absolveUserInteraction();
      }
   }
   
   /**
    * Applies the mode to both the activity's and the service's playlist and saves its name under
    * PLAYLIST_MODE, which getShuffleMode reads back. A null or empty status shows no toast.
    */
   private void setShuffleMode(PlaylistMode playlistMode, String status) {
      if (playlist != null) playlist.setPlaylistMode(playlistMode);
      final Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
      if (audioPlaylist != null) audioPlaylist.setPlaylistMode(playlistMode);
      final SharedPreferences settings = getSharedPreferences(
            "com.mivorio.dev315366.app300122.AudioActivity",
            MODE_PRIVATE);
      if (settings != null) {
         final SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", playlistMode.name());
            editor.commit();
         }
      }
      if (status != null && status.length() > 0) {
         showMessage(status);
      }
   }

   /**
    * Applies the repeat mode to the service and the playlist, and saves its name under REPEAT_MODE
    * in the same preferences file as the shuffle mode.
    */
   private void setRepeatMode(RepeatMode repeatMode, String message) {
      if (audioService != null) audioService.setRepeatMode(repeatMode);
      if (playlist != null) playlist.setRepeatMode(repeatMode);
      final SharedPreferences settings = getSharedPreferences(
            "com.mivorio.dev315366.app300122.AudioActivity",
            MODE_PRIVATE);
      if (settings != null) {
         final SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showMessage(message);
      }
   }

   private void showMessage(String message) {
      if (message != null && message.length() > 0) {
         if (statusToast == null) {
            // The toast is created once with empty text and then only retargeted.
            statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (statusToast != null) {
            statusToast.setText(message);
            statusToast.show();
         }
      }
   }
   
   private void updatePlayButtons(boolean isPlaying) {
      // The pause button shows only while playing this activity's playlist; in every other case
      // the play button shows, so the two never appear together.
      boolean playing = (isPlaying && isPlayingThisPlaylist());
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         if (playing) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (playing) {
            pauseButton.setVisibility(View.VISIBLE);
         } else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   private void playTrack(int trackIndex) {
      if (playlist != null) {
         // Set the current position
         playlist.setCurrentIndex(trackIndex);
      }
      final ListAdapter adapter = getListAdapter();
      final AudioItem item = (AudioItem) adapter.getItem(trackIndex);
      if (item != null) {
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.absolveUserInteraction();
            Intent startIntent = null;
            audioService.doubtUserInteraction(false);
            startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", trackIndex);
            startService(startIntent);
            // Clearing the title view makes updateNowPlaying fetch the new track's title.
            trackTitleView = null;
            // If not yet connected, the start intent is reused to bind; otherwise the display is
            // refreshed at once.
            if (!serviceConnected) {
               serviceBinding = true;
               bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
               updateNowPlaying();
            }
         }
      }
   }
   
   void setElapsedTime(String currentTime) {
      if (timeCurrentView == null) {
         timeCurrentView = (TextView)findViewById(R.id.time_current);
      }
      if (timeCurrentView != null) {
         timeCurrentView.setText(currentTime);
      }
   }

   /**
    * Only the three RingtoneManager types are accepted; any other type throws
    * IllegalArgumentException.
    */
   private String getSoundTypeName(int type) {
      String name = null;
      switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
         name = getString(R.string.ringtone);
         break;
      case RingtoneManager.TYPE_NOTIFICATION:
         name = getString(R.string.notification_sound);
         break;
      case RingtoneManager.TYPE_ALARM:
         name = getString(R.string.alarm_sound);
         break;
      default:
         throw new IllegalArgumentException("Invalid type: " + type);
      }
      return name;
   }
   
   /**
    * statusText is updated even when the title view cannot be found, so the text is still saved
    * and restored.
    */
   private void setTrackTitle(final String title) {
      statusText = title;   	
   	if (trackTitleView == null) {
         trackTitleView = (TextView)findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(title);
      }
   }

   /**
    * The elapsed time is made visible again so it does not stay hidden if blinking stops
    * mid-cycle.
    */
   void stopBlinking() {
      if (playbackTimer != null && timeCurrentView != null) {
         playbackTimer.stopBlinking();
         timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   void startBlinking() {
      if (playbackTimer != null) {
         playbackTimer.startBlinking();
      }
   }

   private void resetSeekBar() {
      if (seekBar == null) {
         seekBar = (SeekBar)findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
         seekBar.setProgress(0);
      }
      setElapsedTime("0:00");
   }
   
   /**
    * Builds a playlist without track resources and hands it to the manager through its static
    * current playlist. The manager gets the resource array ids and a file name, and is asked to
    * save after expanding. The spinner runs until an EXPANDED or ERROR_EXPANDING broadcast
    * arrives; if no playlist was built, a toast shows and the list is redrawn as it is.
    */
   final void expandPlaylist() {
      final Intent expandIntent = new Intent("com.mivorio.dev315366.app300122.Radio41663.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio41663_PlaylistManager.class);
      final Playlist passPlaylist = new PlaylistBuilder(this)
         .setBaseFolder("Radio41663/radio_playlist_300122_315366_41663")
         .setExpandMode(ExpandMode.AUTOMATIC)
         .setPlaylistMode(getShuffleMode())
         .setRepeatMode(RepeatMode.OFF)
         .setOwnerClass(getClass().getName())
         .build();
      if (passPlaylist != null) {
         Radio41663_PlaylistManager.setCurrentPlaylist(passPlaylist);
         expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", R.array.Radio41663_track_files);
         expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio41663_track_titles);
         expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio41663_track_descriptions);
         expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio41663_track_types);
         expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41663_playlist.json");
         expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(expandIntent);
         showProgressIndicator();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         updateList(getListView());
      }
   }

   /**
    * A saved PLAYLIST_MODE name wins; valueOf throws if the name is not a PlaylistMode constant.
    * Without one, the mode comes from the playlist, then the service, and finally defaults to
    * SEQUENTIAL.
    */
   final PlaylistMode getShuffleMode() {
      String savedMode = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
      PlaylistMode shuffleMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
      if (shuffleMode == null) {
         if (playlist != null) {
            shuffleMode = playlist.getPlaylistMode();
         } else if (audioService != null) {
            shuffleMode = audioService.getPlaylistMode();
         } else {
            shuffleMode = PlaylistMode.SEQUENTIAL;
         }
      }
      return shuffleMode;
   }
   
   /**
    * Stores the first visible row and its top pixel offset, so row 5 scrolled 20 px up is saved as
    * listIndex 5 and listTop -20, which updateList restores with setSelectionFromTop. The player
    * state and current track are saved too.
    */
   private void saveListPosition() {
      // Save current position in list
      int currentIndex = getListView().getFirstVisiblePosition();
      View topView = getListView().getChildAt(0);
      int top = (topView == null) ? 0 : (topView.getTop());
      SharedPreferences settings = getPreferences(MODE_PRIVATE);
      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putInt("listIndex", currentIndex);
            editor.putInt("listTop", top);
            if (playlist != null) {
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }
   
   final boolean isPlayingThisPlaylist() {
      // True only when both objects exist and the service's playlist counts as the same playlist
      // as the activity's.
      return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
   }

   /**
    * False when no cache service is bound or the URL is empty; otherwise whether the cached file
    * is on disk.
    */
   boolean isCached(String url) {
      return audioCacheService != null && url != null && url.length() > 0
            && new File(audioCacheService.getLocalPath(url)).exists();
   }

   void cancelCacheRefreshTask() {
      // Cancels without clearing the field; onStop both cancels and clears it.
      if (cacheRefreshTask != null) {
         cacheRefreshTask.cancel(true);
      }
   }

   void startCacheRefreshTask() {
      // The back-reference is set before execute, so the task can reach the activity from its
      // first step.
      cacheRefreshTask = new Radio41663CacheRefreshTask();
      cacheRefreshTask.radio = this;
      cacheRefreshTask.execute();
   }
   
   private boolean isPhoneDevice() {
      final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      // A device with no telephony service counts as a phone; only PHONE_TYPE_NONE rules it out.
      return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
   }
   
   private Intent createShareIntent() {
      String shareText = "";
      // The share text comes first from the service's active track, skipping the no-track
      // placeholder and adding the URI when it may be shared. Failing that, the playlist's current
      // item goes through describeItem, and the themed station title is the last fallback.
      if (audioService != null && audioService.isActive()) {
         String title = audioService.getTrackTitle();
         if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
            shareText = getString(R.string.listening_to, title);
         }
         AudioItem item = audioService.getCurrentItem();
         if (item != null && item.hasShareableUri()) {
            if (shareText.length() > 0) {
               shareText += " ";
            }
            shareText += item.getUri();
         }
      } else if (playlist != null && playlist.getCurrentIndex() != -1) {
         AudioItem currentItem = playlist.getCurrentItem();
         shareText = describeItem(currentItem);
      }
      if (shareText.length() == 0) {
         shareText = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId));
      }
     Intent shareIntent = new Intent(Intent.ACTION_SEND);
     shareIntent.setType("text/plain");
     shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
      return shareIntent;
   }
   
   
   /**
    * Without the refresh item the request is kept in progressPending, and onCreateOptionsMenu
    * shows the spinner once the item exists.
    */
   private void showProgressIndicator() {
         if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
         } else {
            progressPending = true;
         }
   }

   final void hideProgressIndicator() {
         if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
         }
         progressPending = false;
   }
   
   /**
    * Acts only when the service is on this playlist. The title is read only while no title view is
    * cached, which playTrack and onStop arrange by clearing it.
    */
   final void updateNowPlaying() {
      if (audioService != null) {
         if (isPlayingThisPlaylist()) {
            if (audioService.isActive()) {
               if (trackTitleView == null) {
                  setTrackTitle(audioService.getTrackTitle());
               }
               // The seek bar spans the track, so its progress in ms moves from the first track.
               if (seekBar == null) {
                  seekBar = (SeekBar)findViewById(R.id.seekbar);
               }
               if (seekBar != null) {
                  // The seek bar's maximum is the service's duration, and POSITION_CHANGED
                  // broadcasts set its progress.
                  seekBar.setMax(audioService.getDuration());
               }
               final int position = audioService.getPosition();
               // A position of -1 shows "0:00".
               if (position != -1) {
                  setElapsedTime(TimeFormatter.format(position));
               } else {
                  setElapsedTime("0:00");
               }
               if (audioService.isPlaying() && (timeCurrentView != null)) {
                  // The pending update is removed before reposting, so only one update is ever
                  // scheduled.
                  timeCurrentView.removeCallbacks(positionUpdater);
                  timeCurrentView.postDelayed(positionUpdater, 1000);
               }
            } else {
               setElapsedTime("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
         }
      }
   }
   
   final void savePlaylist() {
      Intent intent = new Intent("com.mivorio.dev315366.app300122.Radio41663.PlaylistManager.action.SAVE", null, this, Radio41663_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41663_playlist.json");
      // The playlist is handed over through the manager's static slot before the save request
      // starts.
      Radio41663_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      AdManager.onBackPressed(this);
      super.onBackPressed();
   }

   public static class AudioCacheServiceReceiver extends BroadcastReceiver {
      Radio41663 activity;

      @Override
      public void onReceive(Context context, Intent intent) {
      }
   }

   /**
    * Applies playback service broadcasts to the screen, but only while the service is playing this
    * activity's playlist.
    */
   public static class AudioServiceReceiver extends BroadcastReceiver {
      final Radio41663 activity;

      public AudioServiceReceiver(Radio41663 activity) {
         this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED".equals(action)) {
               String state = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.STATE");
               intent.getIntExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 0);
               // The state name is turned into a PlaybackState with valueOf. Preparing and Playing
               // show the pause button, while Stopped and Paused show play; only Paused starts the
               // blinking. Stopped blanks the title unless it already shows the no-track
               // placeholder.
               switch (PlaybackState.valueOf(state)) {
                  case Preparing:
                     if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getTrackTitle());
                     }
                     activity.updatePlayButtons(true);
                     activity.stopBlinking();
                     if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                     }
                     activity.setElapsedTime("0:00");
                     break;
                  case Stopped:
                     activity.resetSeekBar();
                     activity.updatePlayButtons(false);
                     activity.stopBlinking();
                     if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                     }
                     break;
                  case Playing:
                     activity.updateNowPlaying();
                     activity.updatePlayButtons(true);
                     activity.stopBlinking();
                     break;
                  case Paused:
                     activity.updatePlayButtons(false);
                     activity.startBlinking();
                     break;
                  default:
                     break;
               }
               // The list is redrawn after every state change so the rows show the current state.
               BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else if ("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED".equals(action)) {
               // The elapsed time is updated even before the seek bar has been looked up.
               if (activity.seekBar != null) {
                  int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                  activity.seekBar.setProgress(position);
                  activity.setElapsedTime(TimeFormatter.format(position));
               } else {
                  int position = intent.getIntExtra("com.mivorio.dev315366.app300122.extra.SEEK_POSITION", 0);
                  activity.setElapsedTime(TimeFormatter.format(position));
               }
            } else if ("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
               String text = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.NOW_PLAYING_TEXT");
               // An empty text becomes the no-track placeholder. While the service is stopped, a
               // real title text is replaced by an empty one.
               if (text != null && text.length() != 0) {
                  if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                     text = "";
                  }
               } else {
                  text = activity.getString(R.string.no_track);
               }
               activity.setTrackTitle(text);
            } else if (!"com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED".equals(action)
                  && "com.mivorio.dev315366.app300122.broadcast.ERROR".equals(action)) {
               String message = intent.getStringExtra("com.mivorio.dev315366.app300122.extra.ERROR_MESSAGE");
               if (message != null) {
                  activity.setTrackTitle(message);
               }
            }
         }
      }
   }

   /**
    * Handles the manager's broadcasts by adopting loaded or expanded playlists, falling back to
    * expansion when nothing was loaded, and hiding the spinner when expansion ends or fails.
    */
   public static class PlaylistManagerReceiver extends BroadcastReceiver {
      final Radio41663 activity;

      public PlaylistManagerReceiver(Radio41663 activity) {
         this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         boolean updateService = true;
         String action = intent.getAction();
         if ("com.mivorio.dev315366.app300122.Radio41663.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // updateService is false when no service is bound, or when the service holds a
            // non-null playlist different from the activity's old one. A service with no playlist
            // is updated.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                  && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
               updateService = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getShuffleMode();
            Playlist loaded = Radio41663_PlaylistManager.getCurrentPlaylist();
            // The loaded playlist replaces the activity's, with repeat reset to OFF and the saved
            // shuffle mode applied. It is then synced with the service, shown, saved and handed to
            // the service if allowed, and blinking resumes when the service is paused on it.
            if (loaded != null) {
               activity.playlist = loaded;
               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlaylistMode(playlistMode);
               activity.syncWithServicePlaylist(activity.playlist);
               activity.updateList(activity.getListView());
               activity.savePlaylist();
               if (updateService) {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.absolveUserInteraction();
               }
               activity.updateNowPlaying();
               if (activity.audioService != null && activity.isPlayingThisPlaylist()
                     && activity.audioService.getState() == PlaybackState.Paused) {
                  activity.startBlinking();
               }
            }
         } else if ("com.mivorio.dev315366.app300122.Radio41663.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
               .equals(action)) {
            // No usable saved copy, so the playlist is rebuilt by expansion.
            activity.expandPlaylist();
         } else if ("com.mivorio.dev315366.app300122.Radio41663.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
               .equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                  && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
               updateService = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getShuffleMode();
            Playlist expanded = Radio41663_PlaylistManager.getCurrentPlaylist();
            // Same adoption as for a load, without saving here, since expandPlaylist asked the
            // manager to save after expanding. The spinner is hidden even if no playlist arrived.
            if (expanded != null) {
               activity.playlist = expanded;
               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlaylistMode(playlistMode);
               activity.syncWithServicePlaylist(activity.playlist);
               activity.updateList(activity.getListView());
               if (updateService) {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.absolveUserInteraction();
               }
            }
            activity.hideProgressIndicator();
         } else if (!"com.mivorio.dev315366.app300122.Radio41663.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
               && "com.mivorio.dev315366.app300122.Radio41663.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Of the error statuses, only ERROR_EXPANDING is acted on here: it hides the spinner.
            // PLAYLIST_SAVED needs no action.
            String status = intent.getStringExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.STATUS");
            if (status != null) {
               switch (PlaylistStatus.valueOf(status)) {
                  case ERROR_EXPANDING:
                     activity.hideProgressIndicator();
                     break;
                  default:
                     break;
               }
            }
         }
      }
   }

   public static class SetRingtoneReceiver extends BroadcastReceiver {
      final Radio41663 activity;

      public SetRingtoneReceiver(Radio41663 activity) {
         this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if (!"com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev315366.app300122.SetRingtoneService.ERROR".equals(action);
         }
      }
   }

}
