/*
 * Loads, expands and saves playlists on the IntentService worker thread, reporting results through
 * local broadcasts and writing a status name to shared preferences so other components can query
 * it with the static isLoading, isSaving and isExpanding helpers. A load reads a file through
 * PlaylistLoader, checks its age against a maximum, hands the result to AudioService and stores it
 * as the static current playlist. An expand builds a new playlist from four string-array resources
 * plus the current playlist's metadata, and can save it afterwards. A cancel is handled on the
 * main thread in onStartCommand, which flags the loader and expander so the queued work finishes
 * with a cancelled status.
 */
package com.ixlerel.dev397790.app670927;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.ixlerel.dev397790.app670927.Playlist.PlaylistExpander;
import com.ixlerel.dev397790.app670927.Playlist.PlaylistLoader;
import com.ixlerel.dev397790.app670927.Playlist.PlaylistLoader.LoadState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * onStartCommand runs on the main thread while onHandleIntent runs on the worker thread, which is
 * why the fields both of them touch are volatile.
 */
public class Audioplayer_1586706063_e4cdae8da1_PlaylistManager extends IntentService {

    /**
     * The four request actions and five broadcast actions all begin with the string returned by
     * getActionPrefix, so a receiver can match them by that prefix.
     */
    private static final String ACTION_LOAD = "com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.action.CANCEL";
    private static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.broadcast.ERROR";

    /**
     * The extra keys use a shorter prefix than the actions, so they do not start with
     * getActionPrefix.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Static, so it outlives the service instance; the load and expand broadcasts set it, and the
     * EXPAND and SAVE actions read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Name of the preferences file; the status is stored in it under PREFS_STATUS as the enum
     * constant's name.
     */
    private static final String PREFS = "com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";

    /**
     * Set only by a CANCEL intent; once it is true, later LOAD and EXPAND intents handled by this
     * instance end with a cancelled status.
     */
    private volatile boolean cancelled;

    /**
     * Created in onCreate, so none of the broadcast helpers can be used before the service has
     * been created.
     */
    private android.support.v4.content.LocalBroadcastManager broadcaster;

    // used for loading and saving
    private volatile PlaylistLoader loader;

    /**
     * Kept as a field so that onStartCommand and onDestroy can cancel an expansion that is running
     * on the worker thread.
     */
    private volatile PlaylistExpander expander;

    // status of "current" playlist:
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1586706063_e4cdae8da1_PlaylistManager() {
        super("Audioplayer_1586706063_e4cdae8da1_PlaylistManager");
    }

    public static String getActionPrefix() {
        return "com.ixlerel.dev397790.app670927.Audioplayer_1586706063_e4cdae8da1.PlaylistManager.";
    }

    /**
     * EXPANDING counts as loading here, and isSaving also counts it, because an expand can be
     * followed by a save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, since that check needs maxAge
     * > 0; an intent without this extra would default to one day instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586706063_e4cdae8da1_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);

    }

    @Override
    public void onDestroy() {
        // The loader is not flagged while the status is SAVING, so a write in progress is left to
        // finish; the expander is cancelled in every state.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = LoadState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A cancel must act here rather than in onHandleIntent, because intents queue behind the
        // running one and would arrive only after the work has finished. The call to super still
        // queues the intent, and onHandleIntent then ignores it.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = LoadState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The status is shared with other components through the shared preferences.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded before the filename is checked, so a bad request still
                // leaves a status that readers can see.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS); // standard is one day
                // A null or empty filename ends the request as ERROR_LOADING without creating a
                // loader.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAge);

                // The expander checked here may be one left over from an earlier EXPAND intent on
                // the same instance.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    // A stop request was detected by this service, the loader or the expander.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    // loadPlaylist returns null when the file is stale, missing or failed to load;
                    // the NOT_LOADED broadcast carries the status name so receivers can tell STALE
                    // from NOT_FOUND.
                    if (playlist != null) {
                        broadcastPlaylistLoaded(playlist, filename);
                    } else {
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // A local copy keeps the whole expansion working on a single playlist, even if
                // setCurrentPlaylist is called meanwhile.
                final Playlist current = currentPlaylist;
                if (current == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                final String id = current.id;
                // The resource ids default to 0; getStringArray throws Resources.NotFoundException
                // for an id that does not exist, so callers must supply all four.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty string turns saving off; a null filename passes this test and then
                // fails in savePlaylist, which sets ERROR_SAVING after the EXPANDED broadcast has
                // gone out.
                final boolean saveAfterExpanding = !("".equals(filename))
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                final Playlist expanded;

                // Checked before any resources are read, so a cancel that arrives before this
                // intent starts skips the expansion entirely.
                if (cancelled) {
                    expanded = null;

                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, current.id);
                    return;
                } else if (current == null) {
                    expanded = null;
                } else {
                    final Resources res = getResources();
                    if (res == null) {
                        expanded = null;
                    } else {
                        this.expander = new PlaylistExpander(current.id, current.name);
                        if (expander == null) {
                            expanded = null;
                        } else {
                            // The four arrays go to addTracks as they are; their lengths are not
                            // compared here.
                            final String[] resFilenames = res.getStringArray(filesResId);
                            final String[] resTitles = res.getStringArray(titlesResId);
                            final String[] resDescriptions = res.getStringArray(descriptionsResId);
                            final String[] resTrackTypes = res.getStringArray(trackTypesResId);

                            // Reading the field into a local means a cancel from the main thread,
                            // which only flags this object, cannot swap it out during the build.
                            final PlaylistExpander expander = this.expander;
                            expander.description = current.description;
                            expander.source = current.source;
                            expander.category = current.category;
                            expander.origin = current.origin;

                            expanded = expander.addTracks(resFilenames, resTitles, resDescriptions, resTrackTypes).build();
                        }
                    }
                }

                // Cancellation wins over a built result, so a playlist finished after a stop
                // request is discarded.
                if (expander != null && expander.isCancelled()) {
                    // Maybe expander was still running while onDestroy() was called and expander detected
                    // a stop request.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                } else if (expanded != null) {
                    // Order matters: the status becomes EXPANDED, AudioService gets the playlist,
                    // the broadcast makes it current, and only then can a save move the status on
                    // to SAVING and SAVED.
                    setStatus(PlaylistStatus.EXPANDED);

                    // The service and the listeners are given the expanded playlist.
                    AudioService.onPlaylistExpanded(expanded);
                    broadcastPlaylistExpanded(expanded);

                    if (saveAfterExpanding) {
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever playlist is current; when there is none, savePlaylist reports
                // ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand()
            }
        }
    }

    /**
     * Returns a playlist only when it is fresh; a cancel, failure, stale file, missing file or
     * IOException all yield null, with the status explaining which. For example, with maxAge of
     * one day (86,400,000 ms) and a file timestamp 90,000,000 ms before loadTime, age exceeds
     * maxAge and the result is STALE; a timestamp in the future gives a negative age, which is
     * also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        this.loader = new PlaylistLoader();
        if (loader == null) return null;

        Playlist playlist = null;
        try {
            final long loadTime = System.currentTimeMillis();
            loader.load(this, filename);
            // A cancel leaves the status at LOADING here; onHandleIntent then changes it to
            // CANCELLED_LOADING.
            if (loader.isCancelled() || loader.hasFailed()) {
                // a cancel sets no status here
                if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            } else {
                final long age = loadTime - loader.timestamp;
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // AudioService is told before the LOADED broadcast, which is what sets the
                    // current playlist.
                    playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);

                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Replaces the loader field, so a loader left from an earlier load can no longer be reached by
     * onDestroy or a cancel.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // The loader is created around the playlist so that write serialises this playlist.
        this.loader = new PlaylistLoader(playlist);
        if (loader == null) return;

        try {
            loader.write(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when write throws, because success returns early.
        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }

    /**
     * Keeps the in-memory field and the preference in step; the broadcasts read the field, while
     * the static helpers read the preference.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        saveStatus(PREFS_STATUS, status);
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {

        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        setCurrentPlaylist(playlist);

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {

        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Reports whatever status loadPlaylist last set, such as STALE or NOT_FOUND.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {

        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        setCurrentPlaylist(playlist);

        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {

        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {

        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The status name is the only way receivers can tell which operation failed and why,
        // because all errors share one action.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    /**
     * Returns UNKNOWN when nothing has been stored; valueOf throws IllegalArgumentException if the
     * stored string is not a PlaylistStatus name.
     */
    private static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (pref != null && pref.contains(PREFS_STATUS)) {
            String statusName = pref.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    private void saveStatus(String key, PlaylistStatus status) {

        SharedPreferences pref = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor ed = pref.edit();
            if (ed != null) {
                ed.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the new status is on disk
                // before the broadcast that follows; its boolean result is ignored.
                ed.commit();
            }
        }
    }


}
