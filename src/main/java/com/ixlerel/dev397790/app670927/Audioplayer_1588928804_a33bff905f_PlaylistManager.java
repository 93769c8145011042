/*
 * Runs playlist work one request at a time on the IntentService worker thread: loading a playlist
 * file, expanding the currently loaded playlist with tracks from string-array resources, and
 * saving a playlist to a file. Each outcome is reported through a LocalBroadcastManager broadcast,
 * and each step is recorded through setStatus in a shared-preferences status string that static
 * helpers such as isLoading read back without a service instance. Successful loads and expansions
 * also reach AudioService and replace the static loadedPlaylist that later expand and save
 * requests work on. Cancel requests are caught in onStartCommand on the main thread and flag
 * volatile fields that the worker checks between steps.
 */
package com.ixlerel.dev397790.app670927;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588928804_a33bff905f_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name is built on getActionPrefix(), so changing the prefix
     * renames all of them and the preferences file name together.
     */
    public static final String ACTION_CANCEL =
            getActionPrefix() + "action.CANCEL";
    public static final String ACTION_LOAD =
            getActionPrefix() + "action.LOAD";
    public static final String EXTRA_FILENAME =
            "com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME";
    public static final String ACTION_SAVE =
            getActionPrefix() + "action.SAVE";
    public static final String ACTION_EXPAND =
            getActionPrefix() + "action.EXPAND";
    public static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev397790.app670927.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev397790.app670927.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev397790.app670927.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS =
            "com.ixlerel.dev397790.app670927.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev397790.app670927.PlaylistManager.extra.PLAYLIST_ID";
    public static final String BROADCAST_PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR =
            getActionPrefix() + "broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev397790.app670927.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev397790.app670927.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in int arithmetic before widening to
     * long; it applies only when a load intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; // one day
    /** The playlist that has been loaded most recently. Currently there can only be one. */
    private static Playlist loadedPlaylist = null;
    /**
     * Drops the trailing dot from the prefix, so the preferences file name ends in
     * "PlaylistManager" rather than "PlaylistManager.".
     */
    public static final String PLAYLIST_PREFS_NAME =
            getActionPrefix().substring(0, getActionPrefix().length() - 1);
    public static final String PLAYLIST_STATUS_PREF_NAME = "STATUS";
    /**
     * The loader, expander, cancelled flag and status are written on the worker thread but read or
     * changed from the main thread in onStartCommand and onDestroy, hence volatile.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1588928804_a33bff905f_PlaylistManager() {
        super("Audioplayer_1588928804_a33bff905f_PlaylistManager");
    }

    public static String getActionPrefix() {
        return "com.ixlerel.dev397790.app670927.Audioplayer_1588928804_a33bff905f.PlaylistManager.";
    }

    @NonNull
    static Intent createLoadIntent(@NonNull Context context, @NonNull String filename) {
        Intent intent = new Intent(ACTION_LOAD, null,
                context, Audioplayer_1588928804_a33bff905f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes loadPlaylist accept the file whatever its timestamp, because any
        // value of 0 or less skips the age check.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During SAVING the loader field holds the writer created by savePlaylist, so it is not
        // marked cancelled; otherwise an unfinished load is flagged so the worker drops its
        // result.
        if (status != PlaylistStatus.SAVING && playlistLoader != null) {
            if (playlistLoader.isPending() || playlistLoader.isRunning()) {
                playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending()
                        || playlistExpander.isRunning()))
            playlistExpander.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so cancel takes
        // effect at once instead of waiting behind the request being processed. Once set,
        // cancelled stays true for this service instance, so a later load or expand handled by it
        // reports cancellation. The intent is still passed on to super and reaches onHandleIntent,
        // where it does nothing.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistLoader != null)
                playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            if (playlistExpander != null)
                playlistExpander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the default of one day applies; createLoadIntent always sends
                // 0 instead.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename skips loading entirely and is reported as
                // ERROR_LOADING; broadcastError omits the filename extra when it is null.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked first, so a playlist that did load is discarded and
                    // reported as an error with status CANCELLED_LOADING.
                    if (cancelled
                            || (playlistLoader != null
                                    && playlistLoader.isCancelled())
                            || (playlistExpander != null
                                    && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastPlaylistLoaded(filename, playlist);
                    } else {
                        // Reached for NOT_FOUND, STALE and ERROR_LOADING; the broadcast carries
                        // that status so receivers can tell them apart.
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works only on the static loaded playlist, so a successful load or a
                // call to setLoadedPlaylist must come first; otherwise it ends as ERROR_EXPANDING
                // with no filename or id.
                Playlist playlist = getLoadedPlaylist();
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    // Each id must name a string-array resource; getStringArray throws
                    // Resources.NotFoundException for an unknown id such as the default 0, and
                    // nothing here catches it.
                    int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    Playlist expandedPlaylist = null;
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A missing filename gives null, and !"".equals(null) is true, so with the
                    // flag set savePlaylist is still called and reports ERROR_SAVING because of
                    // the null name.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked before any resources are read, so a cancel that arrived earlier
                    // stops the expansion with CANCELLED_EXPANDING and no tracks are added.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        // note that we don't take into account the current playlist status here
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The expander is stored in the field before building so a cancel
                                // from onStartCommand or onDestroy can reach it while tracks are
                                // being added.
                                playlistExpander = new Playlist.PlaylistExpander(playlist.id,
                                        playlist.name);
                                if (playlistExpander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions =
                                            resources.getStringArray(descriptionsResId);
                                    String[] trackTypes =
                                            resources.getStringArray(trackTypesResId);
                                    playlistExpander.title = playlist.title;
                                    playlistExpander.author = playlist.author;
                                    playlistExpander.description = playlist.description;
                                    playlistExpander.image = playlist.image;
                                    expandedPlaylist = playlistExpander
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // Expander cancellation wins over a built result, so a playlist finished after
                    // cancel is neither published nor saved.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told about the expanded playlist, which the broadcast
                        // below also publishes, replacing the static playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        // broadcastPlaylistExpanded also replaces loadedPlaylist, so a later
                        // ACTION_SAVE writes the expanded playlist.
                        broadcastPlaylistExpanded(expandedPlaylist);
                        // Saving comes after the expanded broadcast, so receivers see
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getLoadedPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null loaded playlist or a null or empty filename is turned into ERROR_SAVING
                // and an error broadcast inside savePlaylist.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    @Nullable
    private Playlist loadPlaylist(String filename, long maxAgeMillisec) {
        Playlist playlist = null;
        // Kept in a field rather than a local so onStartCommand and onDestroy can mark it
        // cancelled while load runs.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // The time is taken before loading, so the time spent reading does not count
                // towards the file's age.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (playlistLoader.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                if (playlistLoader.isCancelled() || playlistLoader.hasFailed())
                    return null;
                // diff is the age of the stored playlist; for example a timestamp two hours old
                // gives 7,200,000, which passes the default 86,400,000 limit, while a timestamp in
                // the future gives a negative diff and is treated as stale unless the limit is 0
                // or less.
                long diff = now - playlistLoader.timestamp;
                if (maxAgeMillisec <= 0
                        || (diff >= 0 && diff <= maxAgeMillisec)) {
                    playlist = playlistLoader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService gets the playlist here, before broadcastPlaylistLoaded makes it
                    // the static loaded playlist.
                    AudioService.onPlaylistLoaded(playlist);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException exc) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException exc) {
                exc.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Lets other code set the playlist that later expand and save requests use, without going
     * through a load.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        Audioplayer_1588928804_a33bff905f_PlaylistManager.loadedPlaylist = playlist;
    }

    /**
     * Writes the playlist through a loader wrapping it and stores that loader in the shared field,
     * which is why onDestroy leaves the loader alone during SAVING. Invalid input or an
     * IOException both end as ERROR_SAVING with an error broadcast naming the file.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null)
                return;
            try {
                playlistLoader.write(this, filename);
                // saved is set only after write returns, so an exception leaves it false and falls
                // through to the error report below.
                saved = true;
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException exc) {
                exc.printStackTrace();
            }
        }
        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit() writes the preferences synchronously, so the new status is stored before any
     * broadcast that follows, and receivers calling isLoading or isSaving see it.
     */
    private void setStatus(@NonNull PlaylistStatus status) {
        this.status = status;
        saveStatus(PLAYLIST_STATUS_PREF_NAME, status);
    }

    private void broadcastPlaylistLoaded(@NonNull String filename, @NonNull Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The static playlist is set before sending, so receivers that call getLoadedPlaylist get
        // the one this broadcast announces.
        loadedPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(@NonNull String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name is that of the last setStatus call, so receivers can tell a missing file
        // from a stale or unreadable one.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(@NonNull String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(@NonNull Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The expanded playlist replaces the loaded one before sending, for the same reason as in
        // broadcastPlaylistLoaded.
        loadedPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Stores the enum constant's name as a string under the given key; readStatus turns it back
     * with valueOf.
     */
    private void saveStatus(@NonNull String key, @NonNull PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit;
        if (prefs != null && (edit = prefs.edit()) != null) {
            edit.putString(key, status.name());
            edit.commit();
        }
    }

    /**
     * Filename and playlist id are each optional and added only when non-null; the status extra is
     * always set from the current field.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * These static checks read the stored status rather than the instance field, so they work from
     * any component even when the service is not running.
     */
    static boolean isExpanding(@NonNull ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static boolean isLoading(@NonNull ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading, and in isSaving also as saving, because an expand request
        // may save its result afterwards.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(@NonNull ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; a stored string that is not a constant
     * name makes valueOf throw IllegalArgumentException.
     */
    private static PlaylistStatus readStatus(@NonNull ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_PREFS_NAME, Context
                .MODE_PRIVATE);
        if (prefs != null && prefs.contains(PLAYLIST_STATUS_PREF_NAME))
            status = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_STATUS_PREF_NAME, PlaylistStatus.UNKNOWN.name()));
        return status;
    }
}
