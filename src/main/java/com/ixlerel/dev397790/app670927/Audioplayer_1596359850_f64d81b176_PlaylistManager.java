/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. onHandleIntent dispatches on the intent action. LOAD
 * reads a file through a PlaylistLoader and checks its age. EXPAND builds a new playlist from
 * string-array resources on top of the static shared playlist, and SAVE writes the shared playlist
 * through a PlaylistLoader. The status field is only assigned in setStatus, which also persists it
 * to shared preferences, so the static isLoading, isExpanding and isSaving helpers can read it
 * from other components. CANCEL is acted on in onStartCommand as soon as it arrives, not when its
 * turn in the queue comes.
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

@SuppressWarnings({"WeakerAccess", "WeakerAccess", "WeakerAccess", "unused", "SameParameterValue", "SameParameterValue", "SameParameterValue", "SameParameterValue", "SameParameterValue", "WeakerAccess"})
public class Audioplayer_1596359850_f64d81b176_PlaylistManager extends IntentService {
    // Actions accepted by onHandleIntent; all four, like the BROADCAST_ names below, start with
    // the string getActionPrefix returns.
    public static final String ACTION_LOAD = "com.ixlerel.dev397790.app670927.Audioplayer_1596359850_f64d81b176.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.ixlerel.dev397790.app670927.Audioplayer_1596359850_f64d81b176.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.ixlerel.dev397790.app670927.Audioplayer_1596359850_f64d81b176.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.ixlerel.dev397790.app670927.Audioplayer_1596359850_f64d81b176.PlaylistManager.action.CANCEL";
    // Outcome broadcasts; NOT_LOADED and ERROR carry the status name under EXTRA_STATUS so
    // receivers can tell, for example, STALE from NOT_FOUND.
    public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev397790.app670927.Audioplayer_1596359850_f64d81b176.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev397790.app670927.Audioplayer_1596359850_f64d81b176.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev397790.app670927.Audioplayer_1596359850_f64d81b176.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev397790.app670927.Audioplayer_1596359850_f64d81b176.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.ixlerel.dev397790.app670927.Audioplayer_1596359850_f64d81b176.PlaylistManager.broadcast.ERROR";
    // Extras use a shorter prefix than the actions, so they do not start with the string
    // getActionPrefix returns.
    public static final String EXTRA_FILENAME = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME";
    // Only createLoadIntent sets this, to 0 meaning no limit; a LOAD intent without it gets
    // MAX_AGE_DEFAULT_IN_MILLISECS in onHandleIntent.
    private static final String EXTRA_MAX_AGE_MILLISECONDS = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String PREF_STATUS = "STATUS";
    // 1440 minutes x 60 x 1000 = 86,400,000 ms; the last factor is long, so the final
    // multiplication is done in long arithmetic.
    private static final long MAX_AGE_DEFAULT_IN_MILLISECS = 1440 * 60 * 1000L;  // Default maximum age of a loaded playlist (one day).
    public static final String EXTRA_STATUS = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.PLAYLIST_ID";
    // Playlist used during follow-up operations.
    private static Playlist sharedPlaylist;
    private LocalBroadcastManager broadcastManager;
    // These are volatile because onStartCommand and onDestroy read and cancel them on the main
    // thread while onHandleIntent replaces them on the worker thread.
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    // Set by a CANCEL intent and never reset, so later LOAD and EXPAND intents handled by this
    // same instance also end as cancelled.
    private volatile boolean cancelled;
    // Mirrors the last value given to setStatus; it stays UNKNOWN until the first status change.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1596359850_f64d81b176_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1596359850_f64d81b176_PlaylistManager");
    }

    /**
     * Creates an intent for action LOAD of the given file, without any age limit.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1596359850_f64d81b176_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 is not positive, so loadPlaylist skips the freshness check; without this extra,
        // onHandleIntent would apply the one-day default.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECONDS, 0L);
        return intent;
    }

    /**
     * Handle action LOAD in the provided background thread with the provided
     * parameters, if still fresh enough.
     *
     * @param maxAgeInMilliSecs Maximum time duration in milli seconds since creation, no limit if not positive
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs) {
        // Opens the file with a fresh loader and, unless the loader was cancelled or failed,
        // compares its timestamp with the time taken before opening. The result stays null for
        // stale, missing, failed or cancelled files, and the status set here tells the caller
        // which case applied.
        Playlist result = null;
        this.playlistLoader = new Playlist.PlaylistLoader();
        PlaylistStatus loadStatus = null;
        if (playlistLoader != null) {
            try {
                // Taken before load, so the age is measured from the start of the request.
                final long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // A cancelled open leaves result null and no status set here, and the caller reports
                // the cancel; a failed one ends as ERROR_LOADING and a not-loaded broadcast.
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    // Still fresh?
                    long ageInMilliSecs = now - playlistLoader.timestamp;
                    // Example: with the default 86,400,000 ms limit, a timestamp 3,600,000 ms old
                    // gives FRESH and one 90,000,000 ms old gives STALE. A timestamp later than
                    // now gives a negative age, which counts as stale whenever a limit applies.
                    if ((maxAgeInMilliSecs <= 0) || ((ageInMilliSecs >= 0) && (ageInMilliSecs <= maxAgeInMilliSecs))) {
                        // Yes -> retrieve playlist.
                        result = playlistLoader.read(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Keep it in memory for further processing.
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        // No -> playlist is stale.
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistLoader.hasFailed()) {
                    loadStatus = PlaylistStatus.ERROR_LOADING;
                }
            } catch (FileNotFoundException e) {
                // A missing file is kept apart from other I/O errors, and this status reaches
                // receivers through the not-loaded broadcast.
                loadStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                loadStatus = PlaylistStatus.ERROR_LOADING;
            }
        }
        // Status is only overwritten on an exception or a failed load, so FRESH or STALE set above
        // survive when no error occurred.
        if (loadStatus != null) {
            setStatus(loadStatus);
        }
        return result;
    }

    // Common prefix of the ACTION_ and BROADCAST_ constants, which receivers can filter on; the
    // EXTRA_ keys do not start with it.
    public static String getActionPrefix() {
        return "com.ixlerel.dev397790.app670927.Audioplayer_1596359850_f64d81b176.PlaylistManager.";
    }

    static void setSharedPlaylist(Playlist playlist) {
        // EXPAND and SAVE intents read this static field instead of getting a playlist in the
        // intent, so it must be set here or by a successful LOAD or EXPAND before they run.
        sharedPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts are sent from the worker thread, and the worker only starts handling intents
        // after onCreate, so the manager is ready before any send.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel async task.
        if ((status != PlaylistStatus.SAVING) && (playlistLoader != null)) {
            // While SAVING, the loader field holds the writer created by savePlaylist, so it is
            // left untouched during a save; otherwise a pending or running load is marked
            // CANCELLED directly.
            if (playlistLoader.isPending() || playlistLoader.isRunning()) {
                playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Handle current intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents are handled one at a time in arrival order, so a SAVE or EXPAND queued after a
        // LOAD sees the playlist that the load stored in sharedPlaylist.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted before the work starts, so isLoading in other components reports true
                // while the file is read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra means the one-day default; createLoadIntent always sends 0,
                // which means no limit.
                final long maxAgeInMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, MAX_AGE_DEFAULT_IN_MILLISECS);
                if ((filename != null) && !"".equals(filename)) {
                    Playlist result = loadPlaylist(filename, maxAgeInMilliSecs);
                    // Checked after loading, this catches a CANCEL that arrived during the load or
                    // an expander cancelled earlier in this instance; a cancel wins over any
                    // result obtained.
                    if (cancelled || ((playlistLoader != null) && playlistLoader.isCancelled()) || ((playlistExpander != null) && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (result != null) {
                        broadcastPlaylistLoaded(result, filename);
                    } else {
                        // Covers STALE, NOT_FOUND and ERROR_LOADING; the status set in
                        // loadPlaylist travels in the broadcast.
                        broadcastPlaylistNotLoaded(filename);
                    }
                } else {
                    // A null or empty filename never reaches the loader; a null one is left out of
                    // the error broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local, so the rest of the expansion works on one playlist even
                // if the static field changes.
                final Playlist playlist = sharedPlaylist;
                Playlist result = null;
                String playlistId = null;
                String filename = null;
                boolean doSaveAfterExpanding = false;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // Each ID defaults to 0 when its extra is absent; the four arrays read from
                    // them are handed to addTracks together.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so with the save flag set savePlaylist
                    // later rejects it and reports ERROR_SAVING; an empty one turns saving off.
                    doSaveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander takes id and name here and description, album, author
                            // and image below, so the built playlist keeps the source's metadata
                            // alongside the added tracks.
                            this.playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (this.playlistExpander != null) {
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                this.playlistExpander.description = playlist.description;
                                this.playlistExpander.album = playlist.album;
                                this.playlistExpander.author = playlist.author;
                                this.playlistExpander.image = playlist.image;
                                result = this.playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A CANCEL arriving during addTracks is detected here and reported as
                    // CANCELLED_EXPANDING with the playlist id.
                    if (!((playlistExpander != null) && playlistExpander.isCancelled())) {
                        if (result != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // Replace in-memory creation playlist.
                            AudioService.onPlaylistExpanded(result);
                            // Broadcast after having replaced in-memory unresolved playlist.
                            broadcastPlaylistExpanded(result);
                            // Saving runs on the same worker thread right after the broadcast, so
                            // the status moves from EXPANDED to SAVING, then to SAVED or
                            // ERROR_SAVING.
                            if (doSaveAfterExpanding) {
                                savePlaylist(result, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no shared playlist there is no id to report, so the error broadcast
                    // carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Set here as well as inside savePlaylist, so onDestroy leaves the loader alone
                // from the start of this request.
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever sharedPlaylist holds at this moment; null leads to ERROR_SAVING.
                savePlaylist(sharedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Already handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Runs on the main thread when the intent is delivered, so it can stop work the worker
            // thread is busy with; super still queues the intent, but onHandleIntent does nothing
            // for it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping the service runs onDestroy, which again cancels the loader and expander
                // if they are pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handle action Save expanded/created playlist in the provided background thread
     * with the provided parameters.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Invalid input or a write failure ends in ERROR_SAVING plus an error broadcast with the
        // filename; success returns early, so the error path is not reached.
        boolean error = false;
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field with one wrapping the playlist to write; onDestroy skips
            // cancelling it while the status is SAVING.
            this.playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                error = true;
            }
        } else {
            error = true;
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Remember current status.
     *
     * @param status the currently active playlist processing operation status (init value:
     *               {@link PlaylistStatus#UNKNOWN}).
     */
    private void setStatus(PlaylistStatus status) {
        // The field feeds this instance's broadcasts; the preference feeds the static helpers,
        // which other components call without an instance.
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Broadcast filename and id of the loaded playlist.
     */
    private void broadcastPlaylistLoaded(Playlist result, String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Stored as the shared playlist, so a following EXPAND or SAVE intent works on the
        // playlist just loaded.
        sharedPlaylist = result;
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status here is the one loadPlaylist set, e.g. STALE or NOT_FOUND.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistExpanded(Playlist result) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The expanded playlist replaces the shared one, so a later SAVE writes the expanded
        // version.
        sharedPlaylist = result;
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell which operation failed or was cancelled; filename
        // and id are added only when known.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void saveStatus(String prefName, PlaylistStatus status) {
        // This preferences name must match the one in getStatus, or the static helpers would read
        // a different store and report UNKNOWN.
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev397790.app670927.Audioplayer_1596359850_f64d81b176.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(prefName, status.name());
                // commit writes synchronously on the worker thread, so the new status is stored
                // before any broadcast that follows it.
                editor.commit();
            }
        }
    }

    /**
     * Indicates if expansion process is running for currently listened to playlist
     * (as indicated via shared preferences).
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static Playlist getSharedPlaylist() {
        return sharedPlaylist;
    }

    /**
     * Indicates if loading/expansion process is running for currently listened to playlist as indicated
     * via shared preferences.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading too, since the playlist is still being built.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Indicates if saving/expansion process is running for currently listened to playlist as indicated
     * via shared preferences. Saving may follow the expansion process.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as saving because an expand may end with a save.
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    private static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev397790.app670927.Audioplayer_1596359850_f64d81b176.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                // valueOf throws IllegalArgumentException for a name that matches no
                // PlaylistStatus constant, so renaming a constant breaks stored values; a missing
                // key yields UNKNOWN without reaching this line.
                result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }
}
