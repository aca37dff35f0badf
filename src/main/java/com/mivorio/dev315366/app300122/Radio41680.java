/*
 * Runs a radio playlist screen: a list of tracks with play, pause, stop and seek controls driven
 * by a bound audio service. onStart binds the service and registers three receivers, which feed
 * service and playlist-manager broadcasts back into the views; onStop unbinds the service and
 * unregisters them. The playlist is either built directly from resource arrays or, when its
 * storage is expandable, loaded or expanded by a manager service that answers by broadcast. After
 * that, syncServicePlaylist and refreshList keep the activity, the adapter and the service on the
 * same list. Shuffle and repeat choices go to shared preferences and to both the local and the
 * service playlist, and context menu groups route per-track actions.
 */
package com.mivorio.dev315366.app300122;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class Radio41680 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugEnabled = true;
    /**
     * A single checker shared by all instances; onCreate asks it whether the home button acts as
     * up.
     */
    private static HomeUpChecker sharedHelper = new HomeUpChecker();
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
    /**
     * -1 means no theme chosen yet; onCreate then takes the default theme.
     */
    int themeId = -1;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlaybackMode sourceType = PlaybackMode.STREAM;
	Playlist playlist;
	private Radio41680$PlaylistManagerReceiver playlistReceiver;
    private Toast statusToast = null;
	private Radio41680$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Null until the service is bound; onDestroy clears it, so callers check it before use.
	 */
	AudioService audioService;
	/**
	 * isServiceBinding covers the gap between bindService and the connection, so onStart and
	 * playTrack do not bind twice; onStop unbinds when either flag is set.
	 */
	boolean isServiceBound = false;
	private boolean isServiceBinding = false;
	private Radio41680$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Ringtone, notification and alarm entries start disabled and share starts enabled; both
	 * onCreateContextMenu and onContextItemSelected check these flags.
	 */
	private boolean	ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean	alarmAllowed = false;
	private boolean	shareAllowed =	true;
	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean	shareEnabled =	false;
	boolean resumeRequested = false;
	boolean blinkVisible;
	boolean cacheServiceConnected;
	SeekBar seekBar;
	private final Handler uiHandler = new Handler();
	private boolean	retainingConfig;
	/**
	 * Added to list positions to get playlist indexes; it stays 0 in this class.
	 */
	private int	listOffset;
	private int displayRotation = -1;
	/**
	 * The connections and the runnables below receive this activity, so they can call back into
	 * its package-visible members.
	 */
	private ServiceConnection playerConnection = new Radio41680AudioServiceConnection((Radio41680)this);
	private ServiceConnection cacheConnection = new Radio41680CacheServiceConnection((Radio41680)this);
	/**
	 * Blinks the current time while paused; the receivers start and stop the blinking.
	 */
	ProgressTicker progressTimer =	new ProgressTicker(new Radio41680BlinkRunnable((Radio41680)this));
	/**
	 * Posted on timeCurrentView one second ahead by updateNowPlaying and removed in onStop.
	 */
	Runnable progressUpdater =	new Radio41680ProgressTicker((Radio41680)this);
	private TextView trackTitleView;
	TextView timeCurrentView;
	private MenuItem refreshMenuItem;
	/**
	 * True when refresh progress was requested before the options menu existed;
	 * onCreateOptionsMenu shows it then. Saved across recreation.
	 */
	private boolean	progressPending;
	/**
	 * Keeps the refresh item in the options menu, which is set only for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * The track info fields feed dialog 2 and are saved and restored with the instance state, so
	 * the dialog's content survives recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	TrackInfoTask trackInfoTask;
	/**
	 * Item whose info dialog 3 looks up; saved under GettingTrackInfo.
	 */
	AudioItem pendingTrackItem;
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * onCreate sets it false; when true, refreshList starts the first track once and clears it.
	 */
	boolean needsPlaylistRefresh;
	private Radio41680CacheSyncTask	refreshTask;
	private boolean	playlistExpandable;
	/**
	 * List scroll state from onRestoreInstanceState, applied and cleared in onResume.
	 */
	private Parcelable	listState;
	AudioCacheService audioCacheService;
	AudioCache currentLoader;
	/**
	 * Last text given to setTrackTitle; the receivers compare it with no_track before clearing the
	 * title.
	 */
	String statusText;

	/**
	 * Builds the share text for an item. With an empty title, only the URI is used and artist,
	 * album, year and hasShareableUri are ignored. Otherwise the result is "Title (Artist, Album,
	 * Year)" with only the non-empty parts. For example, title "Song", album "A" and year "1999"
	 * give "Song (A, 1999)". The URI is added after a space when hasShareableUri is true.
	 */
	private String describeTrack(AudioItem item) {
		String trackDescription = "";
		if (item != null) {
			String name = item.getTitle();
			if (name == null || name.length() <= 0) {
				String trackTitle = item.getUri();
				if (trackTitle != null && trackTitle.length() > 0) {
					trackDescription = item.getUri();
				}
			} else {
				trackDescription = name;
				String artist = item.getTrackArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = false;
				boolean hasAlbum = false;
				boolean hasYear = false;
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				if (hasArtist || hasAlbum || hasYear) {
					trackDescription = trackDescription + " (";
					if (hasArtist) {
						trackDescription = trackDescription + artist;
						if (hasAlbum) {
							trackDescription = trackDescription + ", " + album;
						}
						if (hasYear) {
							trackDescription = trackDescription + ", " + year;
						}
					} else if (hasAlbum) {
						trackDescription = trackDescription + album;
						if (hasYear) {
							trackDescription = trackDescription + ", " + year;
						}
					} else if (hasYear) {
                        trackDescription = trackDescription + year;
                    }
					trackDescription = trackDescription + ")";
				}
				// Reached only with a title, so the URI is added once at most; an untitled item
				// already used its URI above.
				if (item.hasShareableUri()) {
					if (trackDescription.length() > 0) {
						trackDescription = trackDescription + " ";
					}
					trackDescription = trackDescription + item.getUri();
				}
			}
		}
		// A null item, or one with neither title nor URI, gives "" and skips the listening_to
		// format.
		return trackDescription.length() > 0 ? getString(R.string.listening_to, trackDescription) : "";
	}

    /**
     * Sends the item at position to SetRingtoneService as sound type 1, 2 or 4. Each failed check
     * shows a toast instead: external storage must be mounted, a playlist must exist, the index
     * must be valid, the item must not be a live stream, and a ringtone also needs isPhoneIdle.
     * getSoundTypeName throws for any other type, so callers must pass one of these three codes.
     */
    private void setAsSound(int position, int soundType) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(position)) {
                    selectedItem = playlist.getItem(position);
                }
                if (selectedItem == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                } else if (selectedItem.getType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                } else if (!isPhoneIdle() && soundType == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_ITEM", selectedItem);
                    intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAge as the
	 * MAX_AGE_MILLISECS extra; the playlist receiver handles the manager's answer.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadIntent = new Intent("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.action.LOAD", null, this, Radio41680_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41680_playlist.json");
		loadIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	/**
	 * Binds the list view to playlist, creating the adapter the first time and later swapping its
	 * playlist, then restores the scroll position that saveListState stored. A null list does
	 * nothing. When needsPlaylistRefresh is set, the first track starts if the service is stopped,
	 * or paused on another playlist, and the flag is cleared so this happens once.
	 */
	void refreshList(ListView list) {
		if (list != null) {
            if (getListAdapter() ==  null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio41680));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Both values default to 0, so with nothing saved the list shows its top.
				getListView().setSelectionFromTop(index, top);
			}
            if (needsPlaylistRefresh && playlist != null && audioService != null) {
                boolean handledByService = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !handledByService)) {
                    playTrack(0);
                }
                needsPlaylistRefresh = false;
            }
		}
	}

	/**
	 * Applies the order to the local and the service playlist and stores its name under
	 * PLAYLIST_MODE, which getPlaylistOrder reads first. A non-empty message is toasted; the
	 * options menu passes null to stay silent.
	 */
	private void setPlaylistOrder(PlaylistMode order, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(order);
        }
        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        if (p !=  null) {
            p.setPlaylistMode(order);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showStatusToast(message);
        }
    }

	/**
	 * Does for repeat what setPlaylistOrder does for order: service, local playlist and
	 * REPEAT_MODE preference. This class never reads REPEAT_MODE back, and loads reset repeat to
	 * OFF.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showStatusToast(message);
		}
	}

	/**
	 * Shows exactly one of play and pause: pause only when isPlaying is true and the service is on
	 * this playlist, otherwise play. Visibility 8 is GONE and 0 is VISIBLE.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = isPlaying && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(8);
			} else {
				playButton.setVisibility(0);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(0);
			} else {
				pauseButton.setVisibility(8);
			}
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache's
	 * local path for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Selects position in the local playlist, hands the playlist to the service and starts the
	 * service with its PLAY action and TRACK_INDEX. When not yet bound, it also binds with the
	 * same intent; when bound, it refreshes the now-playing views at once. Nothing is sent when
	 * the adapter item is null or there is no service.
	 */
	void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        if (((AudioItem) getListAdapter().getItem(position)) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.absolveUserInteraction();
            audioService.doubtUserInteraction(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", position);
            startService(intent);
            // Cleared so the next updateNowPlaying finds the title view unset and takes the title
            // from the service.
            trackTitleView = null;
            if (!isServiceBound) {
                isServiceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
	}

	/** Hands the new playlist to the service, keeping the track the service is on. */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.synchronizeState();
				// If the service list is not sameAs the local one, the new list must be
				// isSamePlaylist with the service's, or the method returns without handing
				// anything over.
				if (!audioPlaylist.sameAs(playlist)) {
					if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = audioPlaylist.getCurrentIndex();
					// The service's index is trusted only when it points at the item the service
					// is playing. Otherwise the current item is searched in the new list, first as
					// an item, then by URI. Example: service index 3 while the playing item is
					// entry 5 of the new list gives index 5.
					if (index == -1 || !AudioItem.isSameItem(audioPlaylist.getItem(index), audioService.getCurrentItem())) {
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
					// A failed search gives -1, which fails isValidIndex, so the new list keeps
					// its own index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied even when no index could be matched.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist; the new list is then handed over with
			// no index sync.
			audioService.setPlaylist(newPlaylist);
			audioService.absolveUserInteraction();
		}
	}

	/**
	 * statusText is stored even when the title view cannot be found, so it is still saved and
	 * restored with the instance state.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Finds the current-time view lazily and does nothing if the layout has none.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Maps the sound type codes used by setAsSound and the context menu to display names; any
	 * other value throws.
	 */
	private String getSoundTypeName(int soundType) {
		switch (soundType) {
		case 1:
			return getString(R.string.ringtone);
		case 2:
			return getString(R.string.notification_sound);
		case 4:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
	}

	/**
	 * Builds a playlist without track resources, using the current order and repeat off, makes it
	 * the manager's current playlist, and asks the manager to fill it from the four resource
	 * arrays and save it afterwards. The refresh spinner shows until the playlist receiver hides
	 * it. If the builder returns null, a toast appears and the list is redrawn with the existing
	 * playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio41680_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this).setBaseFolder("Radio41680/radio_playlist_300122_315366_41680").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistOrder()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName());
		Playlist playlist = builder.build();
        if (playlist != null) {
            Radio41680_PlaylistManager.setCurrentPlaylist(playlist);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILES_RES_ID", R.array.Radio41680_track_files);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio41680_track_titles);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio41680_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio41680_track_types);
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41680_playlist.json");
            expandIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(expandIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
		}
	}

	/**
	 * Order priority: the saved PLAYLIST_MODE preference, then the local playlist's mode, then the
	 * service's mode, then SEQUENTIAL. A saved name that is not a PlaylistMode makes valueOf
	 * throw.
	 */
	final PlaylistMode getPlaylistOrder() {
		String savedMode = getSharedPreferences("com.mivorio.dev315366.app300122.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (playlistMode == null) {
			if (playlist != null) {
				return playlist.getPlaylistMode();
			}
			if (audioService != null) {
				return audioService.getPlaylistMode();
			}
			return PlaylistMode.SEQUENTIAL;
		}
		return playlistMode;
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

	/**
	 * Dispatches the control buttons and the shuffle and repeat indicators by view id; a null view
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
            int i = v.getId();
            if (i == R.id.play) {
                if (audioService != null) {
                    // Play first hands the local playlist to the service, so it always acts on
                    // this list, starting at its current index or at 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.absolveUserInteraction();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    AnalyticsHelper.sendEvent("Radio", "Play", "Radio41680");
                }
            } else if (i == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (i == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (i == R.id.prev) {
                // Prev and next go through the service only when it plays this list; otherwise
                // they just move the local selection and redraw the list, without playing.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (i == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (i == R.id.indicator_shuffle_box) {
                // Toggles between the two orders; any mode other than SEQUENTIAL counts as on, so
                // the toggle turns it to SEQUENTIAL.
                if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistOrder(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistOrder(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (i == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the
                // cycle starts from OFF.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
	}

	/**
	 * Item ids are raw list positions set in onCreateContextMenu, and group ids choose the action;
	 * listOffset turns the id into a playlist index. Every known group reports handled even when
	 * its checks skip the action. Id -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
        int itemId = item.getItemId();
        if (itemId == -1) {
            handled = super.onContextItemSelected(item);
        } else {
            int position = itemId + listOffset;
            switch (item.getGroupId()) {
            case 1:
                if (ringtoneAllowed) {
                    setAsSound(position, 1);
                }
                handled = true;
                break;
            case 2:
                if (notificationAllowed) {
                    setAsSound(position, 2);
                }
                handled = true;
                break;
            case 3:
                if (alarmAllowed) {
                    // Group 3 is the alarm entry and maps to sound type 4, the code
                    // getSoundTypeName uses for alarms.
                    setAsSound(position, 4);
                }
                handled = true;
                break;
            case 4:
                if (shareAllowed) {
                    Intent intentx = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String prompt = describeTrack(audioItem);
                            // An item with neither title nor URI falls back to the app title, as
                            // buildShareIntent does.
                            if (prompt.length() == 0) {
                                prompt = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId));
                            }
                            intentx = new Intent("android.intent.action.SEND");
                            intentx.setType("text/plain");
                            intentx.putExtra("android.intent.extra.TEXT", prompt);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intentx != null) {
                        startActivity(intentx);
                    }
                }
                handled = true;
                break;
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioItem.getType().isLiveStream();
                        pendingTrackItem = audioItem;
                        // Dialog 3 is the progress dialog; onPrepareDialog starts the info lookup
                        // for pendingTrackItem.
                        showDialog(3);
                    }
                }
                handled = true;
                break;
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    // Only downloadable items that are not live streams are cached. A bound cache
                    // service is called directly; otherwise a DOWNLOAD intent starts the service.
                    // Groups 11 and 12 differ only in the last download argument and the AUTOPLAY
                    // extra, true here and false in 12.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                        AnalyticsHelper.sendEvent("Radio", "Play", "Radio41680");
                    }
                }
                handled = true;
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app300122.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Cancelling needs a bound cache service; with none, the selection is only
                        // marked handled.
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                handled = true;
                break;
            case 14:
                // Groups 14 and 15 both start the track at position.
                playTrack(position);
                AnalyticsHelper.sendEvent("Radio", "Play", "Radio41680");
                handled = true;
                break;
            case 15:
                playTrack(position);
                AnalyticsHelper.sendEvent("Radio", "Play", "Radio41680");
                handled = true;
                break;
            case 16:
                // Pause (16) and stop (17) act only when the service plays this playlist and
                // position is its current track; otherwise the selection is only marked handled.
                if (!(audioService == null || playlist == null || (!playlist.isSamePlaylist(audioService.getPlaylist()) || !playlist.isCurrentIndex(position)))) {
                    audioService.absolveUserInteraction();
                    audioService.doubtUserInteraction(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case 17:
                if (!(audioService == null || playlist == null || (!playlist.isSamePlaylist(audioService.getPlaylist()) || !playlist.isCurrentIndex(position)))) {
                    audioService.absolveUserInteraction();
                    audioService.doubtUserInteraction(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case 18:
                if (!(audioService == null || playlist == null)) {
                    boolean playlistChanged = false;
                    // Resets the item's cache priority to 0. If the item is the service's current
                    // track, the player is released first. The list is redrawn only when a status
                    // was actually reset.
                    if (!playlist.isSamePlaylist(audioService.getPlaylist()) || !playlist.isCurrentIndex(position)) {
                        if (audioCacheService != null) {
                            audioCacheService.setPriority(playlist.getEntry(position), 0);
                            playlistChanged = true;
                        }
                    } else {
                        audioService.absolveUserInteraction();
                        audioService.doubtUserInteraction(false);
                        audioService.releasePlayer();
                        if (audioCacheService != null) {
                            audioCacheService.setPriority(playlist.getEntry(position), 0);
                        }
                        playlistChanged = true;
                    }
                    if (playlistChanged) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            // Delete also calls the bound cache service directly, or goes through
                            // a DELETE intent when there is none.
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app300122.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app300122.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        }
		return handled;
	}

	/**
	 * Inflates the list layout and puts the radio controls into the control stub, wires the
	 * buttons, and applies the theme and background. It then restores track-info and refresh state
	 * from savedInstanceState and obtains the playlist. If the manager is already loading or
	 * expanding, only the progress is restored. If the storage is expandable, a load starts.
	 * Otherwise the playlist is built from resource arrays and bound at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, which keeps the inflated layout's own root id.
            viewStub.setInflatedId(-1);
            View controlBox = viewStub.inflate();
            if (controlBox == null) {
                // With no control box inflated, the stub is hidden; 8 is GONE.
                viewStub.setVisibility(8);
            } else {
                TextView tv = (TextView)controlBox.findViewById(R.id.track_title);
                if (tv != null) {
                    // parseColor throws IllegalArgumentException on a bad string, and the title
                    // then keeps its layout color.
                    try {
                        tv.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        AnalyticsHelper.initialize((Context) this);
        // themeId starts at -1, so a fresh instance takes the default theme here.
        if (themeId == -1) {
            themeId = ThemeHelper.getDefaultTheme((Context) this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ThemeHelper.setupHomeButton(bar, false, sharedHelper.shouldUseHomeAsUp(this, "list"));
            ThemeHelper.applyTheme(this, bar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio41680_background_image);
        }
        View frostingBox = findViewById(R.id.background_frosting);
        if (frostingBox != null) {
            frostingBox.setBackgroundColor(0x7f333333);
        }
        boolean resetListState = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            resetListState = this.pendingTrackItem != null || this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // A restored title goes through setTrackTitle, so the view shows it before the service
            // reports anything.
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Always reset here, so a recreated activity does not auto-start the first track from
        // refreshList.
        this.needsPlaylistRefresh = false;
        // A load or expand already running is not restarted. On a fresh start the expandable flag
        // and refresh action are still worked out, and the spinner is shown if an expand is
        // running.
        if (Radio41680_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41680_track_types, R.array.Radio41680_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio41680_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            this.playlistExpandable = Playlist.hasExpandableStorage(this, R.array.Radio41680_track_types, R.array.Radio41680_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // A saved playlist younger than a day is reused unless track info is being restored.
                loadPlaylist(!this.showingTrackInfo && !resetListState ? 86400000L : 0L);
            } else {
                // Storage that is not expandable: the playlist is built synchronously from the
                // four resource arrays, so no manager broadcast is awaited.
                this.playlist = new PlaylistBuilder(this).setBaseFolder("Radio41680/radio_playlist_300122_315366_41680").setTrackResources(this, R.array.Radio41680_track_files, R.array.Radio41680_track_titles, R.array.Radio41680_track_descriptions, R.array.Radio41680_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistOrder()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
                refreshList(listView);
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys control playback volume.
        setVolumeControlStream(3);
        AdManager.onCreate(this);
        AppStarter.start(this);
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

	/**
	 * Builds the long-press menu for a valid playlist row. Each item's id is the raw list
	 * position, which onContextItemSelected offsets again, and its group selects the action. Track
	 * info appears only for a non-null item, and the ringtone entry also needs isPhoneIdle.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because onCreate registers only the list view for context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && isPhoneIdle()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
	}

	/**
	 * Dialog 0 is About, 2 shows track info and 3 is an indeterminate progress while info loads.
	 * The content of 2 and the lookup for 3 are set in onPrepareDialog, since showDialog reuses a
	 * created dialog and prepares it on each show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
        switch (id) {
		case 0:
			dialog = AboutDialog.createDialog(this);
			break;
		case 2:
			// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio41680TrackInfoOkListener((Radio41680)this)).setOnCancelListener(new Radio41680TrackInfoCancelListener2((Radio41680)this)).create();
			break;
		case 3:
			dialog = new ProgressDialog(this);
			((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
			((ProgressDialog)dialog).setIndeterminate(true);
			((ProgressDialog)dialog).setOnCancelListener(new Radio41680CrossfaderObserver((Radio41680)this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share and refresh items are removed when not enabled. With refresh kept, a progress
	 * request made before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                // The share intent is built once here, so it reflects the track playing when the
                // menu is created.
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(buildShareIntent());
            }
		} else {
			menu.removeItem(R.id.share);
		}
		ThemeHelper.inflateCommonMenu(inflater, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info task and drops the service and background image references; the
	 * image's drawables are cleared first so they are released with it.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onDestroy(this);
		super.onDestroy();
        AudioService s = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Tapping a row plays it; positions that turn negative after the offset are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int position2 = position + listOffset;
		if (position2 >= 0) {
			playTrack(position2);
			AnalyticsHelper.sendEvent("Radio", "Play", "Radio41680");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items not handled here go to ThemeHelper and then to the superclass. The shuffle items leave
	 * handled false, so they reach those handlers as well after setting the order; the repeat
	 * items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;
        case R.id.refresh:
            // The scroll position is saved before the expand, so refreshList can restore it
            // afterwards.
            saveListState();
            expandPlaylist();
            AnalyticsHelper.sendEvent("Radio", "Refresh", "Radio41680");
            AnalyticsHelper.sendTrackerEvent("Radio", "Refresh", null);
            handled = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistOrder(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
            break;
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
                AudioService s = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
		if (!handled) {
			handled = ThemeHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Saves scroll position, current index and player state on every pause; retainingConfig is
	 * cleared here and set in onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		AdManager.onPause(this);
		super.onPause();
		saveListState();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, fills each info field or hides its heading, line and text when the field is
	 * empty; a missing title shows track_has_no_title. For dialog 3, starts the lookup for
	 * pendingTrackItem: a remote query for live streams, metadata extraction for assets and a load
	 * task for other items. The task is kept in trackInfoTask so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id ==  2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						titleText.setText(getString(R.string.track_has_no_title));
					} else {
						titleText.setText(trackInfoTitle);
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(0);
					}
					if (artistLine != null) {
						artistLine.setVisibility(0);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(0);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(8);
					}
					if (artistLine != null) {
						artistLine.setVisibility(8);
					}
					if (artistText != null) {
						artistText.setVisibility(8);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(0);
					}
					if (albumLine != null) {
						albumLine.setVisibility(0);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(0);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(8);
					}
					if (albumLine != null) {
						albumLine.setVisibility(8);
					}
					if (albumText != null) {
						albumText.setVisibility(8);
					}
				}
				// year
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(0);
					}
					if (yearLine != null) {
						yearLine.setVisibility(0);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(0);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(8);
					}
					if (yearLine != null) {
						yearLine.setVisibility(8);
					}
					if (yearText != null) {
						yearText.setVisibility(8);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(0);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(0);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(0);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(8);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(8);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(8);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(0);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(0);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(0);
						ScrollView descriptionPanel = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (descriptionPanel != null) {
							// Posted to the scroll view so it runs after the new description text
							// is laid out.
							descriptionPanel.post(new Radio41680ScrollToBottom((Radio41680)this, descriptionPanel));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(8);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(8);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(8);
					}
				}
			}
		} else if (id == 3) {
            if (pendingTrackItem != null) {
                AudioItem audioItem = pendingTrackItem;
                if (audioItem.getType().isLiveStream()) {
                    pendingTrackItem = audioItem;
                    Radio41680TrackInfoCallback resultHandler = new Radio41680TrackInfoCallback(this, audioItem);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(resultHandler);
                    trackInfoTask = task;
                    task.execute(new String[]{audioItem.getUri()});
                } else {
                    pendingTrackItem = audioItem;
                    InfoResultHandler resultHandler2 = new InfoResultHandler(this, audioItem);
                    if (audioItem.isAsset()) {
                        ExtractMetadataTask task2 = new ExtractMetadataTask(resultHandler2);
                        trackInfoTask = task2;
                        try {
                            String filename = audioItem.getUri();
                            // Asset names are relative to the playlist folder when one is set;
                            // with no playlist or an empty folder the URI is used as is. Example:
                            // folder F and URI a.mp3 open F/a.mp3.
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            if (!(audioFolder == null || "".equals(audioFolder))) {
                                filename = audioFolder + "/" + filename;
                            }
                            task2.execute(new AssetFileDescriptor[]{getAssets().openFd(filename)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new InfoErrorPoster(this, audioItem));
                            }
                        }
                    } else {
                        InfoLoadTask task3 = new InfoLoadTask(resultHandler2);
                        trackInfoTask = task3;
                        task3.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else {
                if (uiHandler != null) {
                    // With no pending item, a notice is posted and an analytics event records the
                    // error.
                    uiHandler.post(new NoItemPoster(this));
                }
                AnalyticsHelper.sendTrackerEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id ==  0) {
            AboutDialog.updateAnalyticsNotice(dialog);
        }
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On return from the background, an expandable playlist is rebuilt if the manager's last
	 * status is EXPANDED, or reloaded with the same one-day limit as onCreate if it is SAVED; any
	 * other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.onRestart();
			PlaylistStatus status = Radio41680_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * List scroll state from onRestoreInstanceState is applied once and then dropped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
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

	/**
	 * Saves the list state and every track-info field under the keys that onCreate reads, plus the
	 * scroll offset of an open info dialog; GettingTrackInfo is written only when an item is
	 * pending.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is bound or binding, and registers each receiver only if
	 * none is held, so a repeated onStart adds no duplicates. It then refreshes the now-playing
	 * views, which does nothing until audioService is set.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onStart(this);
        ThemeHelper.updateActionBar(getSupportActionBar(), themeId);
        sourceType = PodcastPreferences.getPlaybackMode(this);
        if (!isServiceBound && !isServiceBinding) {
            isServiceBinding = true;
            // The bind intent uses the START action with the same PLAYER_TYPE value as the play
            // button.
            Intent serviceIntent = new Intent("com.mivorio.dev315366.app300122.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev315366.app300122.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app300122.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300122.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio41680$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev315366.app300122.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.mivorio.dev315366.app300122.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio41680$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter2);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter2.addAction("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter2.addAction("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter2.addAction("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter2.addAction("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.broadcast.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Radio41680$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter2);
            }
        }
        updateNowPlaying();
        AnalyticsHelper.onActivityStart(this, "Radio");
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache sync, removes the pending progress updater, unbinds,
	 * unregisters all three receivers, and drops cached views so they are looked up again after a
	 * restart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio41680_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		if (timeCurrentView != null) {
			timeCurrentView.removeCallbacks(progressUpdater);
		}
		// Unbinding also covers a bind still in progress; both flags are cleared so the next
		// onStart binds again.
		if (isServiceBound || isServiceBinding) {
			unbindService(playerConnection);
			isServiceBound = false;
			isServiceBinding = false;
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
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onStop(this);
		AnalyticsHelper.onActivityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
        AudioService s = audioService;
	}

	/**
	 * Reuses one toast, so quick mode changes replace its text instead of queueing new toasts;
	 * empty text shows nothing.
	 */
	private void showStatusToast(String text) {
		if (text != null && text.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Returns true when there is no telephony manager or the phone type is not 0
	 * (PHONE_TYPE_NONE), so a device without a phone radio gives false.
	 */
	private boolean isPhoneIdle() {
		boolean isIdle = false;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
		if (telephonyManager == null || telephonyManager.getPhoneType() != 0) {
			isIdle = true;
		}
		return isIdle;
	}

	/**
	 * Stores the first visible row and its pixel top offset, which refreshList reads back, plus
	 * the player state and current index; an empty list stores top 0.
	 */
	private void saveListState() {
		int savedIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int listTop = view == null ? 0 : view.getTop();
		SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putInt("listIndex", savedIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Makes playlist the manager's current playlist and then starts the SAVE action with the same
	 * file name that loadPlaylist uses.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev315366.app300122.Radio41680.PlaylistManager.action.SAVE", null, this, Radio41680_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev315366.app300122.PlaylistManager.extra.FILENAME", "Radio41680_playlist.json");
		Radio41680_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Cancels but keeps the reference; startCacheSyncTask replaces it.
	 */
	void cancelCacheSyncTask() {
		if (refreshTask != null) {
			refreshTask.cancel(true);
		}
	}

	/**
	 * owner is set before execute, so the task can reach this activity from its first step.
	 */
	void startCacheSyncTask() {
		refreshTask = new Radio41680CacheSyncTask();
		refreshTask.owner = this;
		refreshTask.execute();
	}

	/**
	 * Refreshes title, seek bar range, time and buttons only while the service plays this list. A
	 * position of -1 shows 0:00. While playing, progressUpdater is removed and posted again one
	 * second out, so only one is pending.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.isActive()) {
				// The title is set only while the view is not cached, which playTrack forces by
				// clearing it.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				if (seekBar == null) {
					seekBar = (SeekBar) findViewById(R.id.seekbar);
				}
				if (seekBar != null) {
					seekBar.setMax(audioService.getDuration());
				}

				int durationMillisecs = audioService.getPosition();
                if (durationMillisecs != -1) {
                    setTimeText(TimeFormatter.format(durationMillisecs));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.removeCallbacks(progressUpdater);
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
			} else {
				setTimeText("0:00");
			}
            updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Share text priority: the service's now-playing text, unless it is empty or no_track, with
	 * the URI added when hasShareableUri is true. Next comes the description of the local current
	 * track. Last comes the app name.
	 */
	private Intent buildShareIntent() {
        String prompt = "";
        if (audioService != null && audioService.isActive()) {
            String trackTitle = audioService.getNowPlayingText();
            if (!(trackTitle == null || trackTitle.length() <= 0 || trackTitle.equals(getString(R.string.no_track)))) {
                prompt = getString(R.string.listening_to, trackTitle);
            }
            AudioItem trackItem = audioService.getCurrentItem();
            if (trackItem != null) {
                if (trackItem.hasShareableUri()) {
                    if (prompt.length() > 0) {
                        prompt = prompt + " ";
                    }
                    prompt = prompt + trackItem.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Without an active service, the local current track is described; an index of -1
            // means there is none.
            prompt = describeTrack(playlist.getCurrentItem());
        }
        if (prompt.length() == 0) {
            prompt = getString(R.string.listening_to, ThemeHelper.getTitle(this, themeId));
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", prompt);
        return intent;
	}

	/**
	 * Replaces the refresh item with an indeterminate spinner.
	 */
	private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            // The menu is not built yet; show the progress once it is.
            progressPending = true;
		}
	}

	/**
	 * Restores the refresh item and cancels any pending request, so no spinner appears when the
	 * menu is built later.
	 */
	final void hideRefreshProgress() {
        if (refreshMenuItem !=  null) {
            refreshMenuItem.setActionView((View)null);
		}
		progressPending = false;
	}
}
