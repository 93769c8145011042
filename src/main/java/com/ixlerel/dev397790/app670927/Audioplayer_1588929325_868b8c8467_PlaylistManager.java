/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. Each step records a PlaylistStatus in a volatile
 * field and also in private SharedPreferences, so the static is* helpers can answer from any
 * component without a reference to the service. A loaded or expanded playlist becomes the static
 * current playlist, which later expand and save intents work on, so those need an earlier
 * successful load or expand. A cancel intent is handled in onStartCommand on the main thread,
 * where it sets flags that the worker checks once loading or expanding returns.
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

public class Audioplayer_1588929325_868b8c8467_PlaylistManager extends IntentService
{
    /**
     * Actions, broadcast actions and extra keys share prefixes, so receivers must match the full
     * strings built here; the extra prefix differs from the action prefix.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev397790.app670927.Audioplayer_1588929325_868b8c8467.PlaylistManager.",
        EXTRA_PREFIX = "com.ixlerel.dev397790.app670927.PlaylistManager.",
        ACTION_LOAD = ACTION_PREFIX + "action.LOAD",
        ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND",
        ACTION_SAVE = ACTION_PREFIX + "action.SAVE",
        ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL",
        PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED",
        PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
        PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED",
        PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED",
        ERROR = ACTION_PREFIX + "broadcast.ERROR",
        EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME",
        EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID",
        EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID",
        EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID",
        EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID",
        EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID",
        EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING",
        EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS",
        EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS",
        PREF_STORE = "com.ixlerel.dev397790.app670927.Audioplayer_1588929325_868b8c8467.PlaylistManager",
        PREF_STATUS = "STATUS";

    // default maximum age of a stored playlist: one day
    private static final long FRESHNESS_TIMEOUT_MILLISECS = 86400000L;

    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and cancel these while
     * the worker thread may be using them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Once set by a cancel intent it is never cleared, so later load or expand intents handled by
     * the same instance report a cancelled status.
     */
    private volatile boolean cancelled;
    /**
     * Mirrored into SharedPreferences by setStatus; broadcastError and the not-loaded broadcast
     * send its name, so callers set it before broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives one service instance and is shared with other components through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * A max age of 0 turns off the freshness check in loadPlaylist, so a stored playlist of any
     * age is accepted.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588929325_868b8c8467_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Audioplayer_1588929325_868b8c8467_PlaylistManager()
    {
        super("Audioplayer_1588929325_868b8c8467_PlaylistManager");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to one day, 86400000 ms, and only a positive value
                // enables the age check.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, FRESHNESS_TIMEOUT_MILLISECS);
                // Null and empty names both fail at once with ERROR_LOADING, without a loader
                // being created.
                if (null == filename || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    Intent broadcastIntent;
                    // The expander check can match an expander left by an earlier expand intent,
                    // and a cancelled load overrides a playlist that was read successfully.
                    if (cancelled
                        || (null != loader && loader.isCancelled())
                        || (null != this.expander && this.expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (null != playlist)
                    {
                        broadcastPlaylistLoaded(playlist, filename);
                    }
                    else
                    {
                        // Reached when loadPlaylist returns null without a cancel, so the status
                        // carries the reason, such as STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        this.broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // The expand works on the playlist left by the last load or expand and keeps that
                // playlist's id and name.
                final Playlist playlist = currentPlaylist;
                if (null != playlist)
                {
                    Playlist expandedPlaylist = null;
                    final String playlistId = playlist.id;
                    // Each resource id defaults to 0 when its extra is absent.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty check, so with the flag set savePlaylist
                    // still runs and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked before any resources are read, so a cancel that came earlier skips
                    // the expand and leaves the stored playlist unchanged.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else if (null != playlist)
                    {
                        Resources resources = getResources();
                        if (null != resources)
                        {
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if (null != this.expander)
                            {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The description, image, author and link are copied from the
                                // current playlist, so only the track list comes from the
                                // resources.
                                expander.description = playlist.description;
                                expander.image = playlist.image;
                                expander.author = playlist.author;
                                expander.link = playlist.link;
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Takes precedence over a built playlist, so a cancel that arrives during
                    // addTracks discards the result.
                    if (null != this.expander && this.expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (null != expandedPlaylist)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Passes the expanded playlist, which the broadcast and the stored current
                        // playlist use too.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        broadcastPlaylistExpanded(expandedPlaylist);
                        // Saving happens after the expanded broadcast, so receivers hear of the
                        // expansion first and then get a saved or error broadcast.
                        if (saveAfterExpanding)
                            savePlaylist(expandedPlaylist, filename);
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // No current playlist exists, so the error carries neither a filename nor an
                    // id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // Saves whatever playlist is current, and reports ERROR_SAVING if none has been
                // loaded or expanded.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(
                    Audioplayer_1588929325_868b8c8467_PlaylistManager.EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * IntentService runs this on the main thread as each intent arrives, so a cancel takes effect
     * while the worker is still busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (null != intent)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;

                if (null != loader)
                    loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;

                if (null != expander)
                    expander.cancel();

                // Stops the service, so onDestroy also runs its cancellation checks.
                stopSelf();
            }
        }

        // Cancel intents are still passed on, so they reach onHandleIntent, where they do nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // During a save the loader is the writer made by savePlaylist, so it is left alone to let
        // the write finish.
        if (PlaylistStatus.SAVING != status && null != loader)
            if (loader.isPending() || loader.isRunning())
                loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;

        if (null != this.expander && (this.expander.isRunning() || expander.isPending()))
            this.expander.cancel();

        super.onDestroy();
    }

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }

    /**
     * Captures the time before loading, then rejects the stored copy if its timestamp is too old
     * or lies in the future. Returns null on cancel, failure, staleness or a missing file, and
     * leaves the reason in the status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis)
    {
        loader = new Playlist.PlaylistLoader();
        if (null != loader)
        {
            try
            {
                final long curtime = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                // On a cancel the status stays LOADING, and onHandleIntent changes it to
                // CANCELLED_LOADING.
                if (loader.isCancelled() || loader.hasFailed())
                    return null;

                final long age = curtime - loader.timestamp;
                // With the one-day default, a timestamp 1000 ms before curtime gives an age of
                // 1000 and passes. A timestamp 5000 ms after curtime gives -5000 and is STALE, as
                // is any age over 86400000.
                if (0 < maxAgeMillis && (age < 0 || maxAgeMillis < age))
                {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }

                // Tracks are read only after the timestamp passes, and the service is told before
                // the loaded broadcast goes out.
                final Playlist playlist = loader.read(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            }
            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Every status change is written to preferences at once, so readers in other components see
     * each step.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    /**
     * Reports ERROR_SAVING for a null playlist or a null or empty filename, otherwise writes it
     * and broadcasts PLAYLIST_SAVED or an error.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        if (null == playlist || null == filename || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so onDestroy sees the writer here and skips it while the
            // status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (null == loader)
                return;

            try
            {
                loader.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Makes the playlist current before broadcasting, so a receiver that calls getCurrentPlaylist
     * gets the new one.
     */
    private void broadcastPlaylistLoaded(final Playlist playlist, final String filename)
    {
        if (null != playlist)
        {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistExpanded(final Playlist playlist)
    {
        if (null != playlist)
        {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            setCurrentPlaylist(playlist);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastPlaylistSaved(final String filename)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Filename and id are added only when non-null, so receivers must allow for either to be
     * absent.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (null != filename)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (null != playlistId)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        this.broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void saveStatus(String key, PlaylistStatus value)
    {
        SharedPreferences prefs =
            this.getSharedPreferences(PREF_STORE, Context.MODE_PRIVATE);
        if (null != prefs)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor)
            {
                editor.putString(key, value.name());
                // commit writes synchronously, so readStatus in another component sees the new
                // value once this returns.
                editor.commit();
            }
        }
    }

    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist()
    {
        return Audioplayer_1588929325_868b8c8467_PlaylistManager.currentPlaylist;
    }

    /**
     * Counts EXPANDING as loading.
     */
    static boolean isLoading(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING
            || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Also returns true while expanding, since an expand can end with a save.
     */
    static boolean isSaving(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING
            || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREF_STORE, Context.MODE_PRIVATE);
        if (null != prefs && prefs.contains(PREF_STATUS))
        {
            final String status = prefs.getString(PREF_STATUS,
                PlaylistStatus.UNKNOWN.name());
            ret = PlaylistStatus.valueOf(status);
        }
        return ret;
    }

    /**
     * Replaces the shared playlist for every later expand and save.
     */
    static void setCurrentPlaylist(Playlist value)
    {
        Audioplayer_1588929325_868b8c8467_PlaylistManager.currentPlaylist = value;
    }

}
