/*
 * Loads, expands and saves playlists on an IntentService worker thread, taking one ACTION_LOAD,
 * ACTION_EXPAND or ACTION_SAVE intent at a time and reporting each outcome as a local broadcast.
 * Every step goes through setStatus, which keeps the status in a volatile field for the broadcast
 * extras and also writes it to SharedPreferences, so the static isLoading, isExpanding and
 * isSaving checks work from any ContextWrapper. The static currentPlaylist is the input for expand
 * and save, and a successful load or expand replaces it. A cancel is handled in onStartCommand on
 * the main thread; it sets flags that onHandleIntent checks after loading and before expanding.
 */
package com.ixlerel.dev397790.app670927;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588928998_5768f518e6_PlaylistManager extends IntentService {
    /**
     * Ends with a dot so each action and broadcast name below is formed by plain concatenation.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev397790.app670927.Audioplayer_1588928998_5768f518e6.PlaylistManager.";
    private static final String PREFS_NAME = "com.ixlerel.dev397790.app670927.Audioplayer_1588928998_5768f518e6.PlaylistManager";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    public static final String OK_BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String OK_BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String OK_BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String ERROR_BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ERROR_BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * Private, so only createLoadIntent sets it; any other ACTION_LOAD intent falls back to
     * ONE_DAY in onHandleIntent.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile;
     * setStatus keeps it in step with the persisted copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once set by a cancel, nothing here clears it, so later intents queued to this same service
     * instance also see it as cancelled.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
    /**
     * Replaced on each load and each save, so onDestroy and cancel act only on the most recent
     * loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms.
     */
    private static final long ONE_DAY = 1000L * 60L * 60L * 24L;
    /**
     * Static, so it outlives any one service instance and is shared with callers through the
     * static getter and setter.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1588928998_5768f518e6_PlaylistManager() {
        super("Audioplayer_1588928998_5768f518e6_PlaylistManager");
    }

    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588928998_5768f518e6_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero turns off the staleness test in loadPlaylist, because that test needs
        // maxAgeMillisecs > 0.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);  // don't compare to current system time
        return intent;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Expanding counts as loading here, and also counts as saving in isSaving, because an expand
     * may end with a save.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the persisted status rather than the instance field, so it answers even when no
     * service instance exists; it returns UNKNOWN when the key has never been written.
     */
    private static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains("STATUS")) {
                final String name = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(name);
            }
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is the one writing the playlist, so its state is left alone;
        // the expander is cancelled in every status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;  // cancel loader
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();  // cancel expander
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;  // cancel loader
                }
                if (expander != null) {
                    expander.cancel();  // cancel expander
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString(key, status.name());
                // commit writes synchronously, so a getStatus call made right after this one
                // returns sees the new value.
                spe.commit();
            }
        }
    }

    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY);

                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Any one of the three cancel signals turns the result into CANCELLED_LOADING,
                    // even when a playlist was read.
                    if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            broadcastPlaylistLoaded(filename, playlist);
                        } else {
                            // By now loadPlaylist has set STALE, NOT_FOUND or ERROR_LOADING, and
                            // the broadcast carries that status so receivers can tell these cases
                            // apart.
                            broadcastPlaylistNotLoaded(filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // A local snapshot keeps the whole expansion on one playlist even if
                // setCurrentPlaylist is called meanwhile.
                final Playlist original = currentPlaylist;
                if (original != null) {
                    final String playlistId = original.id;
                    // A missing extra gives 0 for each resource id; the four arrays are passed to
                    // addTracks together.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A null filename lets the flag through,
                    // and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    final Playlist playlist;

                    // Cancellation is checked only once before expansion starts; later cancels are
                    // caught by the isCancelled test after build.
                    if (!cancelled) {
                        if (original != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                expander = new Playlist.PlaylistExpander(original.id, original.name);
                                if (expander != null) {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descs = resources.getStringArray(descsResId);
                                    final String[] types = resources.getStringArray(typesResId);
                                    // The new playlist keeps the original's id and name, from the
                                    // constructor, and its metadata, from these fields; only the
                                    // track list comes from resources.
                                    expander.description = original.description;
                                    expander.image = original.image;
                                    expander.author = original.author;
                                    expander.category = original.category;
                                    playlist = expander.addTracks(files, titles, descs, types).build();
                                } else {
                                    playlist = null;
                                }
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.id);
                        // Returns early so no other status or broadcast follows the cancel report.
                        return;
                    }
                    // A cancel during addTracks/build wins over a built playlist; playlistId keeps
                    // the id of the playlist that was being expanded.
                    if (expander == null || !expander.isCancelled()) {
                        if (playlist != null) {
                            // If saveAfterExpanding is set, savePlaylist then overwrites this
                            // status with SAVING and then SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            // The expanded playlist is passed here; it is also broadcast and
                            // becomes currentPlaylist.
                            AudioService.onPlaylistExpanded(playlist);
                            // broadcast result
                            broadcastPlaylistExpanded(playlist);
                            // save playlist to file (optional)
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, original.id);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {

                // Set again inside savePlaylist; this first call matters when the input is invalid
                // and the next status is ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // The playlist to save is the shared current one, not an intent extra; if none is
                // set, the result is ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when it loaded and is fresh enough, and sets the status to match.
     * For example, with maxAgeMillisecs = ONE_DAY and a file stamped two days earlier, age =
     * 172,800,000 > 86,400,000, so the status becomes STALE and null is returned.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist result = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The current time is taken before load, so the time spent loading is not counted
                // in the age.
                final long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long age = now - loader.timestamp;
                    // A negative age, meaning a timestamp later than now, is also treated as
                    // stale.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears about the playlist before the loaded broadcast goes
                        // out.
                        AudioService.onPlaylistLoaded(result);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // The loader is built around the playlist to write; holding it in the field lets
            // onDestroy see that a save is in progress.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // broadcast that we saved the playlist
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    // broadcast that we could not save playlist
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {

            Intent intent = new Intent();
            intent.setAction(OK_BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so receivers that call getCurrentPlaylist get the new playlist.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {

            Intent intent = new Intent();
            intent.setAction(OK_BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Makes the expanded playlist the input for a later ACTION_SAVE or ACTION_EXPAND.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(OK_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(intent);
    }

    /**
     * Each extra is added only when its value is non-null, so receivers must check for the
     * filename and the playlist id before using them.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }
}
