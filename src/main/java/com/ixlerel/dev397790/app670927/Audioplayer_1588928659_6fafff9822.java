/*
 * Runs an audio player screen for one playlist. The playlist is either built straight from
 * resource arrays or, when its tracks can be expanded, loaded and refreshed by the playlist
 * manager service, which replies with local broadcasts. onCreate lays out the controls and list
 * and starts the playlist; onStart binds the audio and cache services and registers four
 * receivers, which onStop undoes. Playback commands reach the audio service as started intents,
 * while the seek bar, title and play/pause buttons follow its state through broadcasts and direct
 * queries. Shuffle and repeat persist in shared preferences, and per-track context menus set
 * sounds, share, cache or show a track-info dialog.
 */
package com.ixlerel.dev397790.app670927;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as click listener for its own control buttons and as the adapter's track-click and
 * track-menu listener, so taps on rows arrive in onTrackClick and long-press menus in
 * onCreateTrackMenu.
 */
public class Audioplayer_1588928659_6fafff9822 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener {

    /**
     * Id of the dialog that shows the gathered track details; onCreateDialog builds it once and
     * onPrepareDialog fills it from the trackInfo fields each time it is shown.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Id of the indeterminate progress dialog shown while track info is read; preparing it starts
     * the read, and showTrackInfo removes it before showing the details dialog.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private static boolean firstRun = true;
    /**
     * Static, so every instance of this activity shares it; isParentReachable asks it whether the
     * parent screen can be reached.
     */
    private static AndromoActivity.ActivityHelper navHelper = new AndromoActivity.ActivityHelper();

    /**
     * -1 means the category has not been looked up yet; onCreate fills it from AppInfo, and share
     * text falls back to its category name when no track text is available.
     */
    int appCategory = -1;
    /**
     * Mirrors the text last put in the title view by setTrackTitle, so it survives recreation
     * through the saved state and lets code compare it with the no_track string.
     */
    private String statusText;
    /**
     * Set on a fresh launch. Once both the playlist and the audio service are present, track 0
     * starts if the service is stopped or paused on another playlist, and the flag is then cleared
     * so this happens only once.
     */
    private boolean pendingPlaylistRefresh;
    /**
     * True when the track resources can be expanded by the playlist manager; it decides whether
     * onStop saves the playlist and whether onRestart reloads ads.
     */
    private boolean playlistExpandable;
    private boolean retainingInstance;
    /**
     * Stays null until the options menu holds a refresh action; showRefreshProgress expands it, or
     * defers through progressWhenReady while it is still null.
     */
    private MenuItem refreshMenuItem;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * True while the track-info dialog is meant to be visible; cleared by the dialog's OK button
     * or cancel, and saved so a recreated screen can prepare the dialog again.
     */
    boolean showingTrackInfo;
    /**
     * Last toolbar swatch background applied to the controls bar; a white swatch leaves it
     * unchanged.
     */
    private int toolbarColor;

    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Obtained in onCreate; every receiver of this class is registered on it in onStart and
     * unregistered in onStop.
     */
    private LocalBroadcastManager localBroadcastManager;

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheApi dataTask;
    private AudioService audioService;
    private AudioCacheService cacheService;
    /**
     * At most one cache sync runs at a time: syncCache cancels the previous task before starting a
     * new one, and onStop cancels it.
     */
    private CacheSyncTask cacheSyncTask;
    private AudioCacheServiceReceiver cacheReceiver;

    /**
     * Set when the cache service connects and cleared on disconnect or in onStop; onStart binds
     * only while it is false.
     */
    private boolean cacheBound;
    /**
     * Request code for the system write-settings screen, answered in onActivityResult rather than
     * onRequestPermissionsResult.
     */
    private final static int REQUEST_WRITE_SETTINGS_PERMISSION = 50;
    /**
     * The values 1 to 3 serve both as storage-permission request codes and as the pending sound
     * choice kept in pendingPermissionRequest.
     */
    private final static int REQUEST_RINGTONE_PERMISSION = 1;
    private final static int REQUEST_NOTIFICATION_PERMISSION = 2;
    private final static int REQUEST_ALARM_PERMISSION = 3;
    /**
     * -1 means no sound request is waiting; otherwise it holds one of the three request codes
     * until the permission flow ends.
     */
    private int pendingPermissionRequest = -1;
    /**
     * Playlist position of the track waiting for permission, -1 when none; cleared together with
     * pendingPermissionRequest.
     */
    private int pendingTrackIndex = -1;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Playlist playlist;
    /**
     * Remembers that refresh progress was requested before the refresh menu item existed, so
     * onCreateOptionsMenu can show it later; saved across recreation.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps its refresh action; onCreate sets it when the playlist is
     * expandable, and it is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * A single Toast reused by showToast, so a new message replaces the text of the previous one
     * instead of queueing another toast.
     */
    private Toast toast = null;
    /**
     * ARGB white with alpha 0xDF, that is 223 of 255; applyThemeColor overwrites both colors from
     * the toolbar theme or swatch.
     */
    private int activeColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;
    /**
     * These flags start true and are not changed in this class; they gate the matching
     * context-menu entries and the share action in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    private SeekBar seekBar;
    /**
     * Flips on each blink tick, so the current-time text alternates between visible and invisible
     * while paused.
     */
    private boolean textBlinkVisible = false;
    /**
     * Created with the activity, so posted work runs on the main thread's looper; used to move
     * track-info results onto the UI.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1; consumed once when the
     * playlist and service are both ready.
     */
    private int autoPlayTrack = -1;
    /**
     * View inflated for the track-info dialog; onPrepareDialog fills it and onSaveInstanceState
     * reads its scroll position.
     */
    private View trackInfoView;

    /**
     * serviceBound is true once connected; serviceBinding marks a bind call made but not yet
     * unbound. Checking both in onStart avoids a second bind while one is in flight.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Connection to the audio service. On connect it syncs the controls, reconciles the activity's
     * playlist with the service's, and runs any pending auto-play or first-launch start.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder hands back the service through serviceRef; get() may yield null, which is
            // why the code below checks audioService before use.
            CacheBinder binder = (CacheBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;

            // Runs before the playlist checks so the seek bar, times and buttons reflect the
            // service as soon as it is reachable.
            updateSeekBar();
            // A service paused on this playlist resumes the blinking current-time text, as the
            // Paused broadcast would.
            if (audioService != null && isCurrentPlaylistActive()) {
                AudioService.PlayerState state = audioService.getState();
                if (state == AudioService.PlayerState.Paused) {
                    if (blinkTask != null)
                        blinkTask.start();
                }
            }

            // Playlist sanity check
            if (playlist != null && audioService != null) {
                // Decides which playlist object the service and the screen share.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    // Activity has playlist but service does not; populate it.
                    audioService.setPlaylist(playlist);
                    // The service's startIndex is reset to 0 wherever this class hands it a
                    // playlist.
                    audioService.startIndex = 0;
                    audioService.setRestoreState(false);
                } else {
                    // When the service already holds the same playlist, the activity adopts the
                    // service's object, so both share one instance with its current index and
                    // state.
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setRestoreState(false);

                        // Update adapter since it holds a copy of the original playlist and not the reference
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                }
                // An explicit auto-play track wins over the default refresh. Both flags are
                // cleared so that refreshList does not start playback a second time. As there,
                // it starts only when the service is stopped or is paused on another playlist.
                boolean mayPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (mayPlay) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    pendingPlaylistRefresh = false;
                } else if (pendingPlaylistRefresh) {
                    if (mayPlay) {
                        playTrack(0);
                    }
                    pendingPlaylistRefresh = false;
                }
            }

            // The indicators are refreshed last because getShuffleMode and getRepeatMode can fall
            // back to the service's modes once it is connected.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService keeps its last reference until
            // onDestroy nulls it.
            serviceBound = false;
        }

    };

    /**
     * Connection to the cache service; on connect it points the service at its cache files and
     * starts a cache sync so the rows reflect download state.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CacheBinder binder = (CacheBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            // Sets the current cache file and then requests a load of this screen's own cache
            // file, before the sync starts.
            cacheService.setCurrentFile("audio_cache.dat");
            cacheService.requestLoad("Audioplayer_1588928659_6fafff9822_cache.dat");
            syncCache();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Dropped together with the cache binding.
            dataTask = null;
        }

    };

    /**
     * Each run flips the current-time view's visibility; nothing happens while that view has not
     * been looked up.
     */
    private BlinkTask blinkTask = new BlinkTask(new Runnable() {

        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(textBlinkVisible ? View.VISIBLE : View.INVISIBLE);
                textBlinkVisible = !textBlinkVisible;
            }
        }

    });

    /**
     * Polls the audio service for the playback position and writes it to the seek bar and
     * current-time text, rescheduling itself every 1000 ms while the service reports playing. Once
     * playback stops it is not posted again until updateSeekBar posts it.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentTime = audioService.getCurrentPosition();
                    // -1 stands for an unknown position; the text then shows 0:00.
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        setCurrentTime(TimeFormatter.format(currentTime));
                    } else {
                        seekBar.setProgress(currentTime);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }

    };

    /**
     * Contents of the track-info dialog, kept in fields so onSaveInstanceState can store them and
     * onCreate can restore them after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose info is being read; non-null while the progress dialog is up, and saved so a
     * recreated screen restarts the read.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Running info task, cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    InfoTask trackInfoTask;
    /**
     * URI recorded as having failed; onPrepareDialog skips a new download for a live stream whose
     * URI equals it. Declared volatile, so a write on one thread is seen by reads on another.
     */
    volatile String lastBadHtml;

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1588928659_6fafff9822_activity_title);
    }

    /**
     * Lower-cases "Audio" and appends "_event", giving "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Builds the share text for an item. Example: title "Song", artist "Band", no album and year
     * "1999" give "Song (Band, 1999)"; a downloadable item then gets a space and its URI appended.
     * Without a title only the URI is used, and with neither the method returns an empty string.
     */
    private String getListeningToText(AudioItem item) {
        StringBuilder info = new StringBuilder();
        if (item != null) {
            String title = item.title;

            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Brackets appear only when at least one of artist, album or year is present; the
                // parts present are joined with ", " in that order.
                if (hasArtist || hasAlbum || hasYear) {
                    info.append(title);
                    info.append(" (");
                    if (hasArtist) {
                        info.append(artist);
                        if (hasAlbum) {
                            info.append(", ");
                            info.append(album);
                        }
                        if (hasYear) {
                            info.append(", ");
                            info.append(year);
                        }
                    } else {
                        if (hasAlbum) {
                            info.append(album);
                            if (hasYear) {
                                info.append(", ");
                                info.append(year);
                            }
                        } else if (hasYear) {
                            info.append(year);
                        }
                    }
                    info.append(")");
                } else {
                    info.append(title);
                }

                if (item.isDownloadable()) {
                    if (info.length() > 0)
                        info.append(" ");
                    info.append(item.uri);
                }
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0)
                    info.append(item.uri);
            }
        }

        // The listening_to format string wraps the result; an empty builder yields "" so callers
        // can test its length to choose a fallback.
        return info.length() > 0 ? getString(R.string.listening_to, info.toString()) : "";
    }

    /**
     * Records which sound type and track are waiting, then checks the storage permission. If
     * granted it sets the sound at once; otherwise it asks, with a rationale dialog first when the
     * system suggests one, and the answer arrives in onRequestPermissionsResult under the same
     * code.
     */
    private void requestSoundPermission(int which, int pendingTrackIndex) {
        pendingPermissionRequest = which;
        this.pendingTrackIndex = pendingTrackIndex;

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission yet; ask user for it
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                String message = getString(R.string.file_save_permission_request);

                // The rationale dialog's OK button makes the real request using the stored code,
                // so the result still maps to the chosen sound type.
                showPermissionDialog(message, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1588928659_6fafff9822.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequest);
                                break;

                            // Declining or dismissing the rationale drops the pending request, so
                            // a later grant cannot apply to a stale track.
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionRequest = -1;
                                Audioplayer_1588928659_6fafff9822.this.pendingTrackIndex = -1;
                                break;
                        }
                    }

                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        Audioplayer_1588928659_6fafff9822.this.pendingTrackIndex = -1;
                    }

                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{permission}, which);
            }
        } else {
            // We already have permission
            switch (which) {
                // Maps request codes to RingtoneManager types: 1 ringtone, 2 notification, 3
                // alarm.
                case REQUEST_RINGTONE_PERMISSION:
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_NOTIFICATION_PERMISSION:
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_ALARM_PERMISSION:
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            // Cleared after the sound is set so the same request is not replayed.
            pendingPermissionRequest = -1;
            this.pendingTrackIndex = -1;
        }
    }

    /**
     * Takes an item and its downloaded details, clears the running-task state, then on the
     * handler's thread removes the progress dialog, composes the title and listener text and shows
     * the details dialog.
     */
    void showTrackInfo(final AudioItem item, final DownloadResult info) {
        trackInfoTask = null;
        pendingTrackInfoItem = null;

        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    // DownloadResult.empty() is compared by reference, so only that exact object
                    // counts as no result, the same as null.
                    if (info != null && info != DownloadResult.empty()) {
                        // Example: a title "Radio" and song title "Tune" give "Radio", two line
                        // separators, then "Tune"; the listener block has one line each for online
                        // status, current and unique listeners, peak, maximum and bitrate.
                        String delimiter = System.getProperty("line.separator");
                        StringBuilder title = new StringBuilder(item.title);
                        StringBuilder shoutcast = new StringBuilder();

                        if (info.getSongTitle().length() > 0)
                            title.append(delimiter).append(delimiter).append(info.getSongTitle());

                        shoutcast.append(getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(delimiter)
                                .append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners)).append(delimiter)
                                .append(getString(R.string.metadata_peak_listeners, info.peakListeners)).append(delimiter)
                                .append(getString(R.string.metadata_max_listeners, info.maxListeners)).append(delimiter)
                                .append(getString(R.string.metadata_bitrate, info.bitrate));

                        trackInfoTitle = title.toString();
                        trackInfoShoutcast = shoutcast.toString();
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are blanked on this path, so those sections of the
                    // dialog are hidden.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";

                    trackInfoDescription = item.description;
                    // A newly shown dialog starts scrolled to the top; only a restored dialog
                    // reuses a saved offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }

            });
        }
    }

    /**
     * SHUFFLE only tints the current image with the active color; SEQUENTIAL and any other mode
     * reset the image and tint it inactive.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton button = findViewById(R.id.indicator_shuffle);
        if (button != null) {
            switch (mode) {
                case SHUFFLE:
                    button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SEQUENTIAL:
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the activity's playlist and to the service's playlist, refreshes
     * the indicator, stores the mode name under PLAYLIST_MODE and shows the message if there is
     * one.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }
        // The service may hold a different playlist; its mode is set too, so playback there
        // follows the choice.
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // Do extra check so we don't reshuffle unnecessarily.
                if (playlist == null || !servicePlaylist.hasSameTracks(playlist))
                    servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        // commit writes synchronously, so getSavedShuffleMode sees the new value at once.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Handles toolbar actions; any item not marked handled is passed to the superclass as well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean handled = false;

        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    // Commands reach the service as started intents built from its own action
                    // strings and class.
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
                handled = true;
                break;

            // Prefers the service's now-playing text, skipping the no_track placeholder, plus the
            // URI for a downloadable track; without a track it describes the playlist's current
            // item; as a last resort the app category is shared.
            case R.id.share: {
                String textToShare = "";
                if (audioService != null && audioService.hasTrack()) {
                    String currentTitle = audioService.getNowPlayingText();
                    if (currentTitle != null && currentTitle.length() > 0) {
                        // See if we're showing the default playlist title or if it's something a bit more descriptive.
                        if (!currentTitle.equals(getString(R.string.no_track))) {
                            textToShare = getString(R.string.listening_to, currentTitle);
                        }
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.isDownloadable()) {
                        if (textToShare.length() > 0)
                            textToShare += " ";
                        textToShare += currentItem.uri;
                    }
                } else {
                    if (playlist != null && playlist.getCurrentIndex() != -1) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        textToShare = getListeningToText(currentItem);
                    }
                }

                // On some off chance that there is no track title either.
                if (textToShare.length() == 0) {
                    String category = AppInfo.getCategoryName(this, appCategory);
                    textToShare = getString(R.string.listening_to, category);
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, textToShare);
                startActivity(share);
                handled = true;
                break;
            }

            // The shuffle items leave handled false, so the superclass is also given the item
            // after the mode changes.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            // Repeat items count as handled only when a playlist exists; otherwise the superclass
            // gets them.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            // Saves the scroll position first, because the expanded playlist refreshes the list
            // and refreshList restores that position.
            case R.id.refresh:
                saveScrollPosition();
                startPlaylistExpand();
                handled = true;
                getEventName();
                getActivityTitleForAnalytics();
                break;

            // Shows a fixed message and does not scroll the list.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        if (!handled)
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    /**
     * ALL_TRACKS and OFF share the plain repeat image and differ only in tint; ONE_TRACK switches
     * to the single-track image.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicator = findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(DisplayUtils.resolveColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                case OFF:
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Unlike shuffle, the service is told through its setRepeatMode method rather than a playlist
     * field; the mode name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.repeatMode = mode;

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Stores the track-info dialog contents, pending info item, refresh flags and title text;
     * onCreate reads the same keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state); // Always call the superclass so it can save the view hierarchy state
        if (pendingTrackInfoItem != null)
            state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        state.putString("LastBad7Html", lastBadHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is taken from the live dialog view only while it is showing; otherwise
        // the last stored value is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument; dismissing by
     * back or an outside touch calls the cancel listener instead.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Pause shows only when playback started or resumed and the service plays this screen's
     * playlist; otherwise play shows. Example: playback of another playlist leaves the play button
     * visible. The buttons are looked up lazily if not yet cached.
     */
    private void updatePlayPauseButtons(boolean startedOrResumed) {
        boolean show = (startedOrResumed && isCurrentPlaylistActive());
        if (playButton == null)
            playButton = findViewById(R.id.play);
        if (playButton != null)
            playButton.setVisibility(show ? View.GONE : View.VISIBLE);
        if (pauseButton == null)
            pauseButton = findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true for a URI that differs from lastBadHtml; a null URI gives false.
     */
    private boolean isNewHtml(String html) {
        // See if html is new or same as the last bad one we encountered.
        if (html != null)
            return !html.equals(lastBadHtml);
        else
            return false;
    }

    /**
     * Setting system sounds needs the write-settings permission, granted only in a system settings
     * screen; its result returns to onActivityResult with code 50, where the stored request
     * resumes.
     */
    private void requestWriteSettingsPermission(int which, int pendingTrackIndex) {
        pendingPermissionRequest = which;
        this.pendingTrackIndex = pendingTrackIndex;

        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: URI opens the settings page for this app's package.
                        intent.setData(Uri.parse("package:com.ixlerel.dev397790.app670927"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS_PERMISSION);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionRequest = -1;
                        Audioplayer_1588928659_6fafff9822.this.pendingTrackIndex = -1;
                        break;
                }
            }

        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                pendingPermissionRequest = -1;
                Audioplayer_1588928659_6fafff9822.this.pendingTrackIndex = -1;
            }

        });
    }

    /**
     * Hands a freshly loaded playlist to the audio service while keeping the service's current
     * track when it is the same playlist. If the service holds a different, non-matching playlist,
     * it keeps that one and nothing is handed over. Otherwise the current index is carried over by
     * position, or found again by item and then by URI, and the service's player state is copied.
     */
    private void mergeServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.verify();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;
                    // Carry the service's current track over to the new playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if the item there equals the item it is
                    // playing; otherwise the track is looked up in the new list.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.uri);
                        } else {
                            index = -1;
                        }
                    }
                    // An index not found (-1) or out of range leaves the new playlist's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                newPlaylist.playerState = audioService.getState();
            }
            // Reached when the service had no playlist, a matching one or the same one.
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Passing white takes the accent from the toolbar theme. The inactive color is derived from the
     * active one, and falls back to it when the theme has none.
     */
    private void applyThemeColor(int color) {
        if (color == Color.WHITE) {
            // A theme id of 0 means the attribute did not resolve, so activeColor keeps its
            // previous value.
            int themeId = DisplayUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0)
                activeColor = DisplayUtils.getTextColor(DisplayUtils.resolveTheme(this, themeId));
        } else {
            activeColor = color;
        }
        inactiveColor = activeColor;
        int themeId = DisplayUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0)
            inactiveColor = DisplayUtils.getInactiveColor(DisplayUtils.resolveTheme(this, themeId), activeColor);

        // Play, pause, previous, next, title and time views take the active color; the shuffle and
        // repeat indicators take the inactive one until updateShuffleIndicator or
        // updateRepeatIndicator recolors them for the current mode.
        ImageView iv = findViewById(R.id.play);
        if (iv != null)
            iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        iv = findViewById(R.id.pause);
        if (iv != null)
            iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        TextView tv = findViewById(R.id.track_title);
        if (tv != null)
            tv.setTextColor(activeColor);
        tv = findViewById(R.id.time_current);
        if (tv != null)
            tv.setTextColor(activeColor);
        iv = findViewById(R.id.prev);
        if (iv != null)
            iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        iv = findViewById(R.id.next);
        if (iv != null)
            iv.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        iv = findViewById(R.id.indicator_shuffle);
        if (iv != null)
            iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        iv = findViewById(R.id.indicator_repeat);
        if (iv != null)
            iv.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        tv = findViewById(R.id.time_total);
        if (tv != null)
            tv.setTextColor(activeColor);

    }

    /**
     * Called with the toolbar's swatch colors; the background tints the controls bar and the text
     * color drives applyThemeColor.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor) {
        // White means no swatch, so the controls keep their background.
        if (backgroundColor != Color.WHITE) {
            toolbarColor = backgroundColor;
            LinearLayout audioControls = findViewById(R.id.music_controls);
            if (audioControls != null)
                audioControls.setBackgroundColor(toolbarColor);
        }
        applyThemeColor(textColor);
    }

    /**
     * Layout for the whole screen, holding the controls stub, the list and the ad area.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Delegates to the shared navigation helper with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return navHelper.isReachable(this, "material");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Negative positions are ignored.
     */
    @Override
    public void onTrackClick(int position) {
        if (position < 0)
            return;
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Builds a track's long-press menu only for valid positions. Each entry uses the track
     * position as its item id and a group id for the action, 6 info, 1 ringtone, 2 notification, 3
     * alarm, 4 share, which onContextItemSelected switches on.
     */
    @Override
    public void onCreateTrackMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                // The info entry needs the item, so a missing item gets the generic title and no
                // info entry.
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone needs telephony, so devices without a phone radio do not see it.
            if (ringtoneEnabled && isPhoneCapable())
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dispatches the control bar buttons by view id.
     */
    @Override
    public void onClick(View view) {
        if (view == null)
            return;
        int id = view.getId();
        // Play hands the activity's playlist to the service first, so the service plays this list
        // from its current index, or from 0 without a playlist.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                i.putExtra("com.ixlerel.dev397790.app670927.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                i.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
                startService(i);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        } else if (id == R.id.stop) {
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        } else if (id == R.id.prev) {
            // When the service plays this playlist the service moves; otherwise only the local
            // playlist's current index moves and the list redraws to show it.
            if (isCurrentPlaylistActive()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isCurrentPlaylistActive()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Tapping toggles between the two shuffle modes, with a toast naming the new one.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {
            // Tapping cycles repeat from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
            switch (getRepeatMode()) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles track context-menu picks; the item id is the track position and the group id selects
     * the action. Unknown groups and the -1 id go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1)
            return super.onContextItemSelected(item);

        int groupId = item.getGroupId();
        // Only records the item and opens the progress dialog; onPrepareDialog starts the actual
        // read.
        if (groupId == 6) {
            if (playlist != null) {
                AudioItem selected = playlist.getItem(itemId);
                if (selected != null) {
                    pendingTrackInfoItem = selected;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            return true;
        }

        switch (groupId) {
            // Without the write-settings permission the settings screen comes first and
            // onActivityResult resumes with the storage step; with it, the storage permission is
            // checked directly.
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings())
                        requestSoundPermission(REQUEST_RINGTONE_PERMISSION, itemId);
                    else
                        requestWriteSettingsPermission(REQUEST_RINGTONE_PERMISSION, itemId);
                }
                break;

            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings())
                        requestSoundPermission(REQUEST_NOTIFICATION_PERMISSION, itemId);
                    else
                        requestWriteSettingsPermission(REQUEST_NOTIFICATION_PERMISSION, itemId);
                }
                break;

            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings())
                        requestSoundPermission(REQUEST_ALARM_PERMISSION, itemId);
                    else
                        requestWriteSettingsPermission(REQUEST_ALARM_PERMISSION, itemId);
                }
                break;

            // Shares the chosen track's text, or the category fallback when the track has none;
            // errors show as toasts and no share starts.
            case 4:
                if (shareEnabled) {
                    Intent share = null;
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(itemId);
                        if (selected != null) {
                            String textToShare = getListeningToText(selected);
                            if (textToShare.length() == 0)
                                textToShare = getString(R.string.listening_to, AppInfo.getCategoryName(this, appCategory));
                            share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, textToShare);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (share != null)
                        startActivity(share);
                }
                break;

            // Downloads a non-live downloadable track through the cache service and passes a
            // PendingIntent that starts AudioService with this track, playlist id and a playlist
            // load intent, so playback can begin after caching.
            case 11:
                // Download the track and play it once it's cached.
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
                        // Each PendingIntent gets its own request code from IdGenerator.next().
                        // Intents that differ only in extras would otherwise collapse into one
                        // PendingIntent with stale extras.
                        int requestCode = IdGenerator.next();
                        // Example extras: itemId 4 sets TRACK_INDEX 4 and PLAYER_TYPE 0; the title
                        // is added only when non-empty.
                        Playlist currentPlaylist = playlist;
                        String title = selected.title;
                        Intent playIntent = new Intent("com.ixlerel.dev397790.app670927.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev397790.app670927.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null)
                            playIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYLIST_ID", currentPlaylist.id);
                        playIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1588928659_6fafff9822_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty())
                            playIntent.putExtra("com.ixlerel.dev397790.app670927.extra.TITLE", title);
                        // The load intent is wrapped in its own PendingIntent with a separate
                        // request code, pointing at this screen's saved playlist file.
                        Intent loadIntent = Audioplayer_1588928659_6fafff9822_PlaylistManager.createLoadIntent(this, "Audioplayer_1588928659_6fafff9822_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, PendingIntent.FLAG_IMMUTABLE));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, PendingIntent.FLAG_IMMUTABLE);
                        if (autoplayIntent != null) {
                            // With a bound cache service the call is direct; otherwise a DOWNLOAD
                            // intent carries the same URI and autoplay intent to the service.
                            if (cacheService != null) {
                                cacheService.downloadFile(selected.uri, false, true, autoplayIntent);
                            } else {
                                Intent download = new Intent("com.ixlerel.dev397790.app670927.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.ixlerel.dev397790.app670927.extra.FROM_URI", selected.uri);
                                download.putExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY", true);
                                download.putExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(download);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Same download path, without autoplay.
            case 12:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null && selected.isDownloadable() && !selected.type.isLiveStream()) {
                        if (cacheService == null) {
                            Intent download = new Intent("com.ixlerel.dev397790.app670927.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            download.putExtra("com.ixlerel.dev397790.app670927.extra.FROM_URI", selected.uri);
                            download.putExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY", false);
                            startService(download);
                        } else {
                            cacheService.download(selected.uri);
                        }
                    }
                }
                break;

            // Cancel works only through a bound cache service; nothing happens otherwise.
            case 13:
                if (playlist != null && cacheService != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null)
                        cacheService.cancelDownload(selected.uri);
                }
                break;

            // Both groups play the chosen track.
            case 14:
            case 15:
                playTrack(itemId);
                getEventName();
                getActivityTitleForAnalytics();
                break;

            // Pause and stop apply only when the chosen row is the current track of the playlist
            // the service is playing; otherwise they do nothing.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.startIndex = 0;
                    audioService.setRestoreState(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.startIndex = 0;
                    audioService.setRestoreState(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            // For the service's current track the playback position and the stored progress both
            // go to 0; for any other row only the stored progress resets, and only with a cache
            // service. The list redraws when anything changed.
            case 18:
                // Rewind the track to the beginning.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.startIndex = 0;
                        audioService.setRestoreState(false);
                        audioService.seekTo(0);
                        if (cacheService != null)
                            cacheService.setProgress(playlist.getItemUri(itemId), 0);
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getItemUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            // Deletes the cached copy directly, or through a DELETE intent when the cache service
            // is unbound.
            case 19:
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null) {
                        if (cacheService == null) {
                            Intent delete = new Intent("com.ixlerel.dev397790.app670927.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            delete.putExtra("com.ixlerel.dev397790.app670927.extra.FROM_URI", selected.uri);
                            startService(delete);
                        } else {
                            cacheService.deleteCachedFile(selected.uri);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Checks in order: external storage mounted, playlist present, item at a valid position, not a
     * live stream, and telephony for ringtones; each failure shows a toast. Otherwise
     * SetRingtoneService gets the item, playlist folder and sound type.
     */
    private void setTrackAsSound(int position, int which) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String msg = getString(R.string.unable_to_set_live_stream, getSoundTypeName(which));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!isPhoneCapable() && which == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent i = new Intent(this, SetRingtoneService.class);
                    i.putExtra("com.ixlerel.dev397790.app670927.SetRingtoneService.AUDIO_ITEM", item);
                    i.putExtra("com.ixlerel.dev397790.app670927.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    i.putExtra("com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_TYPE", which);
                    startService(i);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String msg = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(which));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks the view up lazily the first time; does nothing if the layout lacks it.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null)
            totalTimeView = findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    /**
     * Moves the playlist to the track, then asks the service to play it, using the adapter's copy
     * only to confirm an item exists at that position. Without a service the index still moves but
     * nothing plays.
     */
    private void playTrack(int pos) {
        if (playlist != null)
            playlist.setCurrentIndex(pos);

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null)
            item = adapter.getItem(pos);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                audioService.setRestoreState(false);

                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                i.putExtra("com.ixlerel.dev397790.app670927.extra.TRACK_INDEX", pos);
                startService(i);

                // Clearing the cached title view makes updateSeekBar rewrite the title with the
                // service's now-playing text.
                trackTitleView = null;
                // If not yet bound, the play intent also binds and onServiceConnected refreshes
                // the controls; otherwise the seek bar is refreshed now.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null)
            currentTimeView = findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    /**
     * Returns the display name for a RingtoneManager type; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int which) {
        int nameResId = -1;
        switch (which) {
            case RingtoneManager.TYPE_RINGTONE:
                nameResId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                nameResId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                nameResId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + which);
        }

        return getString(nameResId);
    }

    /**
     * Stores the text in statusText even when the view cannot be found, so the saved state still
     * carries it.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the four track resource arrays and
     * save it afterwards. The playlist shell with name, id and current modes is handed over
     * through setCurrentPlaylist before the intent goes out; the reply arrives as
     * PLAYLIST_EXPANDED or ERROR while refresh progress shows.
     */
    private void startPlaylistExpand() {
        Intent i = new Intent("com.ixlerel.dev397790.app670927.Audioplayer_1588928659_6fafff9822.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1588928659_6fafff9822_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.name = "Audioplayer_1588928659_6fafff9822" + "/" + "playlist_10";
        builder.type = Playlist.PlaylistType.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        // The id matches the one onCreate gives the resource-built playlist.
        builder.id = this.getClass().getName();
        Playlist playlist = builder.build();
        Audioplayer_1588928659_6fafff9822_PlaylistManager.setCurrentPlaylist(playlist);
        i.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588928659_6fafff9822_track_files);
        i.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588928659_6fafff9822_track_titles);
        i.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588928659_6fafff9822_track_descriptions);
        i.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588928659_6fafff9822_track_types);
        i.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME", "Audioplayer_1588928659_6fafff9822_playlist.json");
        i.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(i);

        showRefreshProgress();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists reload ads on restart.
        if (playlistExpandable)
            AdManager.reload();
    }

    /**
     * Attaches an adapter on first use or gives the existing one the current playlist, restores
     * the scroll position, then, with a connected service, starts any pending auto-play track or
     * first-launch track.
     */
    private void refreshList() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1588928659_6fafff9822);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreScrollPosition();

        if (playlist != null) {
            // Playlist sanity check
            if (audioService != null) {
                if (autoPlayTrack >= 0) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(servicePlaylist);
                    // A track starts only when the service is stopped, or paused on a different
                    // playlist, so playback the user paused on this list is not replaced.
                    if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist))
                        playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                } else {
                    if (pendingPlaylistRefresh) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean isCurrentPlaylist = playlist.isSamePlaylist(servicePlaylist);
                        if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist))
                            playTrack(0);
                    } else {
                        // With nothing pending it returns at once; without a service both flags
                        // stay set, so onServiceConnected can act on them later.
                        return;
                    }
                }
                pendingPlaylistRefresh = false;
            }
        }
    }

    /**
     * Undoes onStart: saves an expandable playlist unless a save is reported running, cancels the
     * cache sync, unbinds both services and unregisters all receivers.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audioplayer_1588928659_6fafff9822_PlaylistManager.isSaving(this))
                savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding, also of a bind still in flight, clears both flags, so onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }
        if (cacheReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Views are forgotten so the next start looks them up again; refresh progress is hidden
        // since the expand broadcast cannot reach the unregistered receiver.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
    }

    /**
     * Holds PLAYLIST_MODE and REPEAT_MODE under a fixed file name, apart from the activity's own
     * getPreferences file used for scroll data.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev397790.app670927.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The saved mode wins. Because the lookup passes OFF as its default, a missing key gives OFF,
     * so the playlist and service fallbacks are reached only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else {
                if (audioService != null)
                    mode = audioService.getRepeatMode();
                else
                    mode = Playlist.RepeatMode.OFF;
            }
        }

        return mode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String mode = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            // valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
            // constant.
            return Playlist.RepeatMode.valueOf(mode);
        }

        return null;
    }

    /**
     * Same order as getRepeatMode: saved PLAYLIST_MODE, defaulting to SEQUENTIAL, then playlist,
     * then service.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else {
                if (audioService != null)
                    mode = audioService.getShuffleMode();
                else
                    mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String mode = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            return Playlist.ShuffleMode.valueOf(mode);
        }

        return null;
    }

    /**
     * Scrolls to the saved first fully visible row, or row 0 when none was saved.
     */
    private void restoreScrollPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int pos = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(pos);
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible (-1), along with the
     * playlist's player state and current index.
     */
    private void saveScrollPosition() {
        if (layoutManager != null) {
            int firstCompletelyVisibleItemPos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstCompletelyVisibleItemPos == -1)
                firstCompletelyVisibleItemPos = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstCompletelyVisibleItemPos);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service's playlist is the same as the one shown; the audio receiver and
     * several controls do nothing otherwise.
     */
    private boolean isCurrentPlaylistActive() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Before Android 6.0 writing settings needs no runtime grant, so the method returns true
     * there.
     */
    private boolean canWriteSettings() {
        boolean canWriteSettings = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            canWriteSettings = Settings.System.canWrite(this);
        return canWriteSettings;
    }

    /**
     * A missing telephony manager counts as capable; only a reported PHONE_TYPE_NONE rules the
     * ringtone out.
     */
    private boolean isPhoneCapable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True only with a bound cache service, a non-empty key, and a file existing at the path the
     * service gives for the key.
     */
    private boolean isCachedFileExists(String key) {
        return cacheService != null && key != null && key.length() > 0
                && new File(cacheService.getFilePath(key)).exists();
    }

    /**
     * Starts a fresh background sync of the rows' cache records, cancelling any sync still
     * running.
     */
    private void syncCache() {
        if (cacheSyncTask != null)
            cacheSyncTask.cancel(true);
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    /**
     * Puts the seek bar and current-time text back to 0 and 0:00.
     */
    private void resetProgress() {
        if (seekBar == null)
            seekBar = findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Expands the refresh action view as a progress indicator.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        } else {
            // Refresh menu item isn't in place yet so flag this for later
            progressWhenReady = true;
        }
    }

    private void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Binds the controls to the service. For this screen's playlist with a track loaded, it sets
     * the seek range to the duration, the position and both times, and starts the poller while
     * playing; for another playlist or no service, it disables the bar, resets times and title and
     * stops blinking.
     */
    private void updateSeekBar() {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistActive()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is replaced only when the view was forgotten, no title is known,
                    // or it shows the no_track placeholder, so other text such as an error stays.
                    if ((trackTitleView == null) || (statusText == null) || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    String currentTimeText = null;
                    // -1 means the position is unknown; the bar then sits at 0 and the time reads
                    // 0:00. The duration uses the same rule.
                    int currentTime = audioService.getCurrentPosition();
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        currentTimeText = TimeFormatter.format(currentTime);
                    } else {
                        seekBar.setProgress(0);
                        currentTimeText = "0:00";
                    }
                    setCurrentTime(currentTimeText);

                    int duration = audioService.getDuration();
                    String totalTimeText = null;
                    if (duration != -1) {
                        totalTimeText = TimeFormatter.format(duration);
                    } else {
                        totalTimeText = "0:00";
                    }
                    setTotalTime(totalTimeText);

                    // Starts the once-a-second poller; progressUpdater stops rescheduling itself
                    // when playback stops.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                } else {
                    seekBar.setProgress(0);
                }

                // User drags seek the service only for this screen's playlist; the time text
                // follows the thumb either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistActive())
                                audioService.seekTo(progress);
                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                });

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTimeBlink();

                // The list redraws to reflect that this playlist is not active.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hands the playlist to the manager through setCurrentPlaylist before sending the SAVE intent
     * with the playlist file name.
     */
    private void savePlaylist() {
        Intent i = new Intent("com.ixlerel.dev397790.app670927.Audioplayer_1588928659_6fafff9822.PlaylistManager.action.SAVE", null, this, Audioplayer_1588928659_6fafff9822_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME", "Audioplayer_1588928659_6fafff9822_playlist.json");
        Audioplayer_1588928659_6fafff9822_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Stops blinking and leaves the time visible, since the last tick may have hidden it.
     */
    private void stopTimeBlink() {
        if (blinkTask != null && currentTimeView != null) {
            blinkTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Binds the audio service with a START intent unless a bind is live or pending, binds the
     * cache service, registers the four receivers if needed and refreshes the controls.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent i = new Intent("com.ixlerel.dev397790.app670927.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
            bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBound)
            bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app670927.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app670927.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app670927.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app670927.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev397790.app670927.broadcast.ERROR");
            // The default category is added to each filter here.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter(AudioCacheService.BROADCAST_DOWNLOADED);
            filter.addAction(AudioCacheService.BROADCAST_DELETED);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            localBroadcastManager.registerReceiver(cacheReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev397790.app670927.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcastManager.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev397790.app670927.Audioplayer_1588928659_6fafff9822.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1588928659_6fafff9822.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1588928659_6fafff9822.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1588928659_6fafff9822.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1588928659_6fafff9822.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        // Runs even before the service connects, with whatever audioService holds;
        // onServiceConnected updates the controls again.
        updateSeekBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the list position on every pause so refreshList can restore it.
        saveScrollPosition();
        retainingInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Inflates the controls, wires button listeners and the list, restores saved dialog and flag
     * state, reads auto-play extras, then either requests a playlist load from the manager or
     * builds the playlist directly from resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1588928659_6fafff9822_activity_title);

        ViewStub controlsStub = findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own id; if inflation returns nothing the stub is
            // hidden.
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null)
                controlsStub.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
            pauseButton = findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        recyclerView = findViewById(R.id.recycler);
        // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appCategory == -1)
            appCategory = AppInfo.getCategory(this);

        // Local copies of the saved dialog flags, used below to choose the cache age.
        boolean showingTrackInfo = false;
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null)
                gettingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restored title text is shown at once, before the service is reachable.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // Check for auto play extra
            // A recreated screen does not play the launching intent's track again.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Only a fresh launch that did not come from the notification asks for the first track to
        // start.
        pendingPlaylistRefresh = true;
        if (savedInstanceState != null || fromNotification)
            pendingPlaylistRefresh = false;

        // When the manager reports a load in progress, no LOAD intent is sent here.
        boolean loading = Audioplayer_1588928659_6fafff9822_PlaylistManager.isLoading(this);
        if (!loading) {
            // Expandable track resources go through the manager, whose reply arrives as
            // PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers an expand.
            playlistExpandable = Playlist.isExpandable(Audioplayer_1588928659_6fafff9822.this, R.array.Audioplayer_1588928659_6fafff9822_track_types, R.array.Audioplayer_1588928659_6fafff9822_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Cached playlist data may be up to one day old on a normal start.
                // When the track-info dialog is being restored, the age is 0, so the cached copy
                // always counts as stale.
                long maxAge = (!showingTrackInfo && !gettingTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0;
                Intent i = new Intent("com.ixlerel.dev397790.app670927.Audioplayer_1588928659_6fafff9822.PlaylistManager.action.LOAD", null, this, Audioplayer_1588928659_6fafff9822_PlaylistManager.class);
                i.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME", "Audioplayer_1588928659_6fafff9822_playlist.json");
                i.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
                startService(i);

                // Waiting for Audioplayer_1588928659_6fafff9822 playlist broadcast.
            } else {
                // Non-expandable playlists are built in place from the four resource arrays with
                // the saved shuffle and repeat modes, and shown right away.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.name = "Audioplayer_1588928659_6fafff9822" + "/" + "playlist_10";
                builder = builder.fromResources(this, R.array.Audioplayer_1588928659_6fafff9822_track_files, R.array.Audioplayer_1588928659_6fafff9822_track_titles, R.array.Audioplayer_1588928659_6fafff9822_track_descriptions, R.array.Audioplayer_1588928659_6fafff9822_track_types);
                builder.type = Playlist.PlaylistType.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.id = this.getClass().getName();
                playlist = builder.build();

                refreshList();
            }
        } else {
            // On a recreation the restored flags are kept; only a fresh start recomputes them.
            if (savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(Audioplayer_1588928659_6fafff9822.this, R.array.Audioplayer_1588928659_6fafff9822_track_types, R.array.Audioplayer_1588928659_6fafff9822_track_files);

            // Re-shows the refresh progress for an expand reported as still running.
            if (Audioplayer_1588928659_6fafff9822_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // The hardware volume keys then control the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout));

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();

        // White makes applyThemeColor take the accent from the toolbar theme.
        applyThemeColor(Color.WHITE);
    }

    /**
     * Shows share as an always-visible action or removes it, and keeps the refresh item only when
     * the playlist can be refreshed, replaying a deferred progress request.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Without a refresh action the item is removed and the field cleared, so
        // showRefreshProgress defers instead.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Prepares the two dialogs each time they are shown. The progress dialog starts the info read
     * for pendingTrackInfoItem: a download for live streams, an asset task for bundled files, or a
     * local task otherwise. The details dialog shows each section only when its text is non-empty.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_GETTING_TRACK_INFO:
                AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // A live stream whose URI equals lastBadHtml is not fetched again; the
                        // dialog shows with empty details.
                        if (isNewHtml(item.uri)) {
                            pendingTrackInfoItem = item;
                            // A page that cannot be read marks the URI as failed; the info then shows empty.
                            Audioplayer_1588928659_6fafff9822_DownloadListener listener = new Audioplayer_1588928659_6fafff9822_DownloadListener(this, item);
                            DownloadManager task = new DownloadManager(listener);
                            trackInfoTask = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, DownloadResult.empty());
                        }
                    } else {
                        pendingTrackInfoItem = item;
                        Audioplayer_1588928659_6fafff9822_DownloadListener listener = new Audioplayer_1588928659_6fafff9822_DownloadListener(this, item);
                        if (item.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                            trackInfoTask = assetInfoTask;
                            try {
                                String filename = item.uri;
                                String folder = playlist != null ? playlist.folder : null;
                                // Example: folder "music" and URI "a.mp3" open the asset
                                // "music/a.mp3".
                                if (folder != null && !"".equals(folder))
                                    filename = folder + "/" + filename;
                                AssetFileDescriptor assetFd = getAssets().openFd(filename);
                                assetInfoTask.execute(new AssetFileDescriptor[]{assetFd});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new Audioplayer_1588928659_6fafff9822_ShowInfoTask(this, item));
                                }
                            }
                        } else {
                            LocalInfoTask localInfoTask = new LocalInfoTask(listener);
                            trackInfoTask = localInfoTask;
                            localInfoTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // Without an item the progress dialog is removed on a later pass of the
                    // handler and the bad-URI memory is cleared.
                    if (handler != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                lastBadHtml = null;
                            }

                        });
                    }
                }
                break;

            case DIALOG_TRACK_INFO:
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        String titleText;
                        TextView tv = trackInfoView.findViewById(R.id.title_text);
                        if (tv != null) {
                            // An empty title falls back to track_has_no_title.
                            if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                                titleText = trackInfoTitle;
                            else
                                titleText = getString(R.string.track_has_no_title);
                            tv.setText(titleText);
                        }
                        View heading = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        tv = trackInfoView.findViewById(R.id.artist_text);
                        // Each section's heading, divider and text are shown together when the
                        // value is non-empty and hidden together otherwise; artist, album, year,
                        // listener info and description follow this pattern.
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);
                            if (line != null)
                                line.setVisibility(View.VISIBLE);
                            if (tv != null) {
                                tv.setText(trackInfoArtist);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null)
                                heading.setVisibility(View.GONE);
                            if (line != null)
                                line.setVisibility(View.GONE);
                            if (tv != null)
                                tv.setVisibility(View.GONE);
                        }
                        heading = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        tv = trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);
                            if (line != null)
                                line.setVisibility(View.VISIBLE);
                            if (tv != null) {
                                tv.setText(trackInfoAlbum);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null)
                                heading.setVisibility(View.GONE);
                            if (line != null)
                                line.setVisibility(View.GONE);
                            if (tv != null)
                                tv.setVisibility(View.GONE);
                        }
                        heading = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        tv = trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);
                            if (line != null)
                                line.setVisibility(View.VISIBLE);
                            if (tv != null) {
                                tv.setText(trackInfoYear);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null)
                                heading.setVisibility(View.GONE);
                            if (line != null)
                                line.setVisibility(View.GONE);
                            if (tv != null)
                                tv.setVisibility(View.GONE);
                        }
                        heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        tv = trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);
                            if (line != null)
                                line.setVisibility(View.VISIBLE);
                            if (tv != null) {
                                tv.setText(trackInfoShoutcast);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null)
                                heading.setVisibility(View.GONE);
                            if (line != null)
                                line.setVisibility(View.GONE);
                            if (tv != null)
                                tv.setVisibility(View.GONE);
                        }
                        heading = trackInfoView.findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        tv = trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (heading != null)
                                heading.setVisibility(View.VISIBLE);
                            if (line != null)
                                line.setVisibility(View.VISIBLE);
                            if (tv != null) {
                                tv.setText(trackInfoDescription);
                                tv.setVisibility(View.VISIBLE);
                                // Posted so the scroll happens after the text has been laid out
                                // and the saved offset is reachable.
                                final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    scrollView.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }

                                    });
                                }
                            }
                        } else {
                            if (heading != null)
                                heading.setVisibility(View.GONE);
                            if (line != null)
                                line.setVisibility(View.GONE);
                            if (tv != null)
                                tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds each dialog once per id; its contents are set in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
                // inflated views.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both ways out of the dialog clear the flag so it is not restored
                                // after recreation.
                                showingTrackInfo = false;
                            }

                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }

                        })
                        .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stops the running read, drops the pending item and removes
                        // the dialog.
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }

                });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Checks the submenu entry matching the current shuffle and repeat modes before the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu subMenu = shuffleMode.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode mode = getShuffleMode();
                MenuItem checkMode = subMenu.findItem(mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkMode != null)
                    checkMode.setChecked(true);
            }
        }
        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu subMenu = repeatMode.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checkMode = subMenu.findItem(id);
                if (checkMode != null)
                    checkMode.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets the pending sound only when the first result is a grant; an empty result array means
     * the request was cancelled. Pending state is cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RINGTONE_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case REQUEST_NOTIFICATION_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case REQUEST_ALARM_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingPermissionRequest = -1;
        pendingTrackIndex = -1;
    }

    /**
     * The write-settings screen returns no grant result, so the permission is checked again; if
     * granted and a sound is pending, the storage permission step runs next.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS_PERMISSION:
                if (canWriteSettings()) {
                    // Permission was granted
                    if (pendingPermissionRequest != -1 && pendingTrackIndex != -1) {
                        requestSoundPermission(pendingPermissionRequest, pendingTrackIndex);
                    }
                } else {
                    // Permission was not granted
                    pendingPermissionRequest = -1;
                    pendingTrackIndex = -1;
                }

                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the banner again when the base activity signals a delayed ad load.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * Cancels a running info read and drops the service reference before the base class tears
     * down.
     */
    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Reacts to audio service broadcasts only while the service plays this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylistActive())
                return;
            if ("com.ixlerel.dev397790.app670927.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
                switch (AudioService.PlayerState.valueOf(state)) {
                    // Paused shows play and blinks the time; Playing refreshes the controls and
                    // shows pause; Preparing shows the new title and resets the time; Stopped
                    // resets progress and clears a real title.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkTask != null)
                            blinkTask.start();
                        break;

                    case Playing:
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;

                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;

                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        // A stopped player clears the title unless it already shows no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;

                    default:
                        break;
                }

                // Rows redraw after every state change.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev397790.app670927.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int currentTime = intent.getIntExtra("com.ixlerel.dev397790.app670927.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currentTime);
                    setCurrentTime(TimeFormatter.format(currentTime));
                }
            } else if ("com.ixlerel.dev397790.app670927.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Example: an empty text makes the title no_track; a text arriving while the
                // player is stopped and a real title is shown clears the title instead.
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlayerState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                            nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = getString(R.string.no_track);
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev397790.app670927.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do; the state broadcasts keep the list up to date.
            } else if ("com.ixlerel.dev397790.app670927.broadcast.ERROR".equals(action)) {
                // Errors replace the title text.
                String errMsg = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.ERROR_MESSAGE");
                if (errMsg != null)
                    setTrackTitle(errMsg);
            }
        }

    }

    /**
     * Receives playlist manager results: loaded and expanded playlists replace the shown one, a
     * failed load starts an expand, and an expand error hides the progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev397790.app670927.Audioplayer_1588928659_6fafff9822.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Only hand the playlist to the service if it has none or already plays this one.
                boolean setService = true;
                // Computed against the previous playlist before it is replaced, so the service
                // gets the new list only if it had none or was playing the same one.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))
                    setService = false;

                // Modes are read before the swap so the saved choices override those stored in the
                // loaded playlist.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The list itself travels through the manager's static setter and getter, not the
                // intent.
                Playlist receivedPlaylist = Audioplayer_1588928659_6fafff9822_PlaylistManager.getCurrentPlaylist();
                if (receivedPlaylist != null) {
                    playlist = receivedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergeServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    // The loaded playlist is saved again after the merge.
                    savePlaylist();
                    if (setService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updateSeekBar();
                    // Resumes blinking if the service is paused on this playlist.
                    if (audioService != null && isCurrentPlaylistActive()) {
                        AudioService.PlayerState state = audioService.getState();
                        if (state == AudioService.PlayerState.Paused) {
                            if (blinkTask != null)
                                blinkTask.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev397790.app670927.Audioplayer_1588928659_6fafff9822.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so it is rebuilt from resources.
                Audioplayer_1588928659_6fafff9822.this.startPlaylistExpand();
            } else if ("com.ixlerel.dev397790.app670927.Audioplayer_1588928659_6fafff9822.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean setService = true;
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist))
                    setService = false;

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist receivedPlaylist = Audioplayer_1588928659_6fafff9822_PlaylistManager.getCurrentPlaylist();
                if (receivedPlaylist != null) {
                    playlist = receivedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergeServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (setService) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                // Progress hides even when no playlist came back.
                hideRefreshProgress();
            } else if ("com.ixlerel.dev397790.app670927.Audioplayer_1588928659_6fafff9822.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do once the playlist is saved.
            } else if ("com.ixlerel.dev397790.app670927.Audioplayer_1588928659_6fafff9822.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws if the status name is unknown; only ERROR_EXPANDING needs
                    // action here.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    /**
     * Listens for ringtone results; both actions are received but nothing is done with them.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do when the ringtone was set.
            } else if ("com.ixlerel.dev397790.app670927.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do on error either.
            }
        }

    }

    /** A finished download or a deleted file changes the rows' cache records. */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        /**
         * Resyncs on both broadcasts.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            syncCache();
        }

    }

    /**
     * Background pass over the playlist that brings each row's cache record in line with storage
     * and playback, and reports as its result whether any record changed, so onPostExecute redraws
     * the list only then.
     */
    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1588928659_6fafff9822 activity;

        @Override
        protected final Object doInBackground(Object params[]) {
            boolean touched = false;
            // Without both a playlist and a cache service nothing is checked and the result is
            // false.
            if (activity.playlist != null && activity.cacheService != null) {
                boolean keepCached = StorageUtils.isStorageAvailable();
                boolean autoDownload = StorageUtils.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // Outside the service's playlist no row can count as current, since the status
                    // sync below also needs isCurrentPlaylist.
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    // Stops early once cancelled, leaving later rows for the next sync.
                    for (int i = 0, size = activity.playlist.size(); i < size && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentItem = item.isSameAs(currentItem);
                            if (activity.cacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                // See if there are any orphaned cache items we should either keep or remove.
                                if (cacheItem.pinned) {
                                    // Pinned records stay pinned only while storage is available
                                    // and the file exists.
                                    boolean keep = (keepCached && activity.isCachedFileExists(uri));
                                    if (!keep) {
                                        activity.cacheService.setPinned(uri, false);
                                        touched = true;
                                    }
                                } else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
                                    boolean keep = (keepCached && activity.isCachedFileExists(uri));
                                    if (keep) {
                                        activity.cacheService.setPinned(uri, true);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                    }
                                    touched = true;
                                }
                                CacheItem.CacheStatus state = cacheItem.status;
                                // See if user wants to automatically start downloading items that are queued
                                if (autoDownload && state == CacheItem.CacheStatus.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream())
                                        activity.cacheService.download(item.uri);
                                } else if (state == CacheItem.CacheStatus.PLAYING || state == CacheItem.CacheStatus.STREAMING) {
                                    // Turn off any old item that's no longer the current one.
                                    if (!isCurrentPlaylist || !isCurrentItem) {
                                        // A playing or streaming mark becomes STOPPED when the row
                                        // is not the current track of the service's playlist.
                                        activity.cacheService.setStatus(uri, CacheItem.CacheStatus.STOPPED);
                                        touched = true;
                                    }
                                }
                            }
                            // Sync the current item to the service state.
                            if (isCurrentPlaylist && isCurrentItem) {
                                // The current row mirrors the service: STREAMING or PLAYING while
                                // playing, PAUSED while paused; in any other state the row is left
                                // as it is and not counted as touched.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheStatus.STREAMING);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheStatus.PLAYING);
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheStatus.PAUSED);
                                } else {
                                    continue;
                                }
                                touched = true;
                            }
                        }
                    }
                } else {
                    // State sync isn't possible but still check for cached/removed
                    for (int i = 0, size = activity.playlist.size(); i < size && !isCancelled(); i++) {
                        // Without the audio service only the pinning rules run; rows that need no
                        // change are skipped with continue.
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (activity.cacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                if (cacheItem.pinned) {
                                    boolean keep = (keepCached && activity.isCachedFileExists(uri));
                                    if (keep)
                                        continue;
                                    activity.cacheService.setPinned(uri, false);
                                } else {
                                    if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED)
                                        continue;
                                    boolean keep = (keepCached && activity.isCachedFileExists(uri));
                                    if (keep)
                                        activity.cacheService.setPinned(uri, true);
                                    else
                                        activity.cacheService.setStatus(uri, CacheItem.CacheStatus.NONE);
                                }
                                touched = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            // Boxed to Boolean, which onPostExecute casts back.
            return touched;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Redraws only when not cancelled and something changed, and only while the list view
            // exists.
            Boolean touched = (Boolean) result;
            if (!isCancelled() && touched && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

    }

}
