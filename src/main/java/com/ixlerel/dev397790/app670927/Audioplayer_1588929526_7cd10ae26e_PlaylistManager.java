/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. onHandleIntent dispatches on the intent action:
 * LOAD goes through loadPlaylist, EXPAND builds a new playlist from string-array resources on top
 * of the held playlist, and SAVE writes the held playlist through savePlaylist. Each step records
 * a PlaylistStatus both in a volatile field and in private shared preferences, so the static
 * isLoading, isSaving and isExpanding helpers can read progress from any context. The last loaded
 * or expanded playlist lives in a static field shared with callers.
 */
package com.ixlerel.dev397790.app670927;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588929526_7cd10ae26e_PlaylistManager extends IntentService
{
  /**
   * Name of the private preferences file; it holds only the KEY_STATUS entry written by
   * saveStatus.
   */
  private static final String PREFS = "com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager";

  public static final String ACTION_PREFIX = "com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.";

  public static final String ACTION_LOAD = "com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.action.LOAD";
  public static final String ACTION_SAVE = "com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.action.SAVE";
  public static final String ACTION_CANCEL = "com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.action.CANCEL";
  public static final String ACTION_EXPAND = "com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.action.EXPAND";

  public static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.broadcast.PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.broadcast.PLAYLIST_SAVED";
  public static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  public static final String BROADCAST_ERROR = "com.ixlerel.dev397790.app670927.Audioplayer_1588929526_7cd10ae26e.PlaylistManager.broadcast.ERROR";

  /**
   * When this extra is absent, LOAD uses one day; a value of zero or less turns off the staleness
   * check in loadPlaylist.
   */
  public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.MAX_AGE_MILLISECS";
  public static final String EXTRA_FILENAME = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME";
  public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.PLAYLIST_ID";
  public static final String EXTRA_STATUS = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.STATUS";
  public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Volatile because the worker thread replaces these while onStartCommand and onDestroy read and
   * cancel them on the main thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * broadcastError and the NOT_LOADED broadcast read this field, so callers set the status before
   * broadcasting.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by a CANCEL request and not cleared anywhere here, so it stays true for the rest of
   * this service instance.
   */
  private volatile boolean cancelled;

  /**
   * Static so it outlives the service instance; it is replaced after a successful load or expand,
   * and SAVE writes whatever it holds.
   */
  private static Playlist currentPlaylist;

  private static final String KEY_STATUS = "STATUS";

  private LocalBroadcastManager broadcastManager;

  public Audioplayer_1588929526_7cd10ae26e_PlaylistManager()
  {
    super("Audioplayer_1588929526_7cd10ae26e_PlaylistManager");
  }

  public static String getActionPrefix()
  {
    return ACTION_PREFIX;
  }

  /**
   * Reads the persisted status, so it works without a running service; EXPANDING counts as loading
   * as well.
   */
  static boolean isLoading(ContextWrapper ctx)
  {
    PlaylistStatus currentStatus = readStatus(ctx);
    return (currentStatus == PlaylistStatus.LOADING ||
        currentStatus == PlaylistStatus.EXPANDING);
  }

  /**
   * EXPANDING also counts as saving, because an expand request may save its result afterwards.
   */
  static boolean isSaving(ContextWrapper ctx)
  {
    PlaylistStatus currentStatus = readStatus(ctx);
    return currentStatus == PlaylistStatus.SAVING ||
        currentStatus == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(ContextWrapper ctx)
  {
    return readStatus(ctx) == PlaylistStatus.EXPANDING;
  }


  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * A max age of 0 disables the staleness check, so a cached playlist of any age is accepted.
   */
  static Intent createLoadIntent(Context ctx, String filename)
  {
    Intent result = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1588929526_7cd10ae26e_PlaylistManager.class);
    result.putExtra(EXTRA_FILENAME, filename);
    result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return result;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // While saving, the loader field holds the writer created by savePlaylist, so it is left alone
    // here.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
      loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;

    if (expander != null && (expander.isRunning() || expander.isPending()))
    {
      expander.cancel();
    }

    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // onStartCommand runs on the main thread even while onHandleIntent is busy, so cancellation
    // reaches the running job at once. The intent is still queued by super, and onHandleIntent
    // ignores it.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
    {
      cancelled = true;
      if (loader != null)
        loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;

      if (expander != null)
        expander.cancel();

      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    Playlist playlist = null;
    if (intent == null)
      return;
    final String action = intent.getAction();
    if (ACTION_LOAD.equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      final String sourceFile = intent.getStringExtra(EXTRA_FILENAME);
      final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
      if (sourceFile == null || "".equals(sourceFile))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(sourceFile, null);
        return;
      }
      playlist = loadPlaylist(sourceFile, maxAge);
      // Cancellation is checked only after loading returns, so a cancelled request reports
      // CANCELLED_LOADING even if a playlist was read.
      if (cancelled || (loader != null && loader.isCancelled()) ||
          (expander != null && expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(sourceFile, null);
        return;
      }
      if (playlist != null)
      {
        if (playlist != null)
        {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // Stored before sending, so receivers that call getCurrentPlaylist see the new playlist.
          currentPlaylist = playlist;
          broadcastIntent.putExtra(EXTRA_FILENAME, sourceFile);
          broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
          broadcastManager.sendBroadcast(broadcastIntent);
        }
      }
      else
      {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status here is whatever loadPlaylist left: for example NOT_FOUND, STALE or
        // ERROR_LOADING.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, sourceFile);
        broadcastManager.sendBroadcast(broadcastIntent);
      }
    }
    else if (ACTION_EXPAND.equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      Playlist sourcePlaylist = currentPlaylist;
      String sourcePlaylistId = null;
      if (sourcePlaylist != null)
      {
        sourcePlaylistId = sourcePlaylist.id;

        boolean saveAfterExpanding;
        // Each id must name a string-array resource; the four arrays are handed to addTracks
        // together.
        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Saving needs a non-empty filename and the flag. For example, filename "a.pls" with the
        // flag true saves, while "" never saves. A null filename passes this test, but
        // savePlaylist then reports ERROR_SAVING.
        saveAfterExpanding = !"".equals(filename) ?
            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

        Resources res = null;
        if (cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, sourcePlaylist.id);
          return;
        }
        else if (sourcePlaylist != null)
        {
          res = getResources();
          if (res != null)
          {
            // The new playlist keeps the source id and name, and the next lines copy description,
            // image, author and category across.
            expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
            if (expander != null)
            {
              String[] fileArray = res.getStringArray(filesResId);
              String[] titleArray = res.getStringArray(titlesResId);
              String[] descriptionArray = res.getStringArray(descriptionsResId);
              String[] trackTypesArray = res.getStringArray(trackTypesResId);
              expander.description = sourcePlaylist.description;
              expander.image = sourcePlaylist.image;
              expander.author = sourcePlaylist.author;
              expander.category = sourcePlaylist.category;
              playlist = expander.addTracks(fileArray, titleArray, descriptionArray, trackTypesArray).build();
            }
          }
        }
        // expander.cancel() from onStartCommand or onDestroy may have run while tracks were being
        // built.
        if (expander != null && expander.isCancelled())
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, sourcePlaylist.id);
          return;
        }
        if (playlist != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService is told about the expanded playlist before the broadcast goes out.
          AudioService.onPlaylistExpanded(playlist);
          if (playlist != null)
          {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcastIntent);
          }
          // Runs after the EXPANDED broadcast, so the final persisted status becomes SAVED or
          // ERROR_SAVING rather than EXPANDED.
          if (saveAfterExpanding)
            savePlaylist(playlist, filename);
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, sourcePlaylistId);
        }
      }
      else
      {
        // No playlist is held, so there is nothing to expand and no id to report.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
      }
    }
    else if (ACTION_SAVE.equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      // A null current playlist makes savePlaylist report ERROR_SAVING.
      playlist = currentPlaylist;
      String destFile = intent.getStringExtra(EXTRA_FILENAME);
      savePlaylist(playlist, destFile);
    }
    else if (ACTION_CANCEL.equals(action))
    {
      // Cancellation is handled in onStartCommand.
    }
  }

  /**
   * Returns null on every failure and leaves the reason in status. Worked example of the age test:
   * before is 10,000 and the loader timestamp is 4,000, giving an age of 6,000. With a max age of
   * 5,000 the result is STALE. A timestamp later than before gives a negative age, which is also
   * STALE.
   */
  private Playlist loadPlaylist(String sourceFile, long maxAgeMillis)
  {
    Playlist result = null;
    loader = new Playlist.PlaylistLoader();
    if (loader == null)
      return result;
    try
    {
      // Taken before load, so the time spent loading does not count toward the age.
      long before = System.currentTimeMillis();
      loader.load(this, sourceFile);
      if (loader.hasFailed())
        setStatus(PlaylistStatus.ERROR_LOADING);
      if (loader.isCancelled() || loader.hasFailed())
        return result;
      long ageMillis = before - loader.timestamp;
      if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
        setStatus(PlaylistStatus.STALE);
        return result;
      }
      result = loader.read(this);
      setStatus(PlaylistStatus.FRESH);
      AudioService.onPlaylistLoaded(result);
    } catch (FileNotFoundException e) {
      setStatus(PlaylistStatus.NOT_FOUND);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return result;
  }

  /**
   * Replaces the shared loader field with one that wraps the playlist; this is why onDestroy skips
   * loader cancellation while SAVING.
   */
  private void savePlaylist(Playlist playlist, String destFile)
  {
    if (playlist == null || destFile == null || "".equals(destFile))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(destFile, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    loader = new Playlist.PlaylistLoader(playlist);
    if (loader == null)
      return;
    try
    {
      loader.write(this, destFile);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(destFile);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(destFile, null);
    }
  }

  /**
   * Returns UNKNOWN when nothing has been stored; Enum.valueOf throws IllegalArgumentException for
   * a stored name that no constant matches.
   */
  private static PlaylistStatus readStatus(ContextWrapper ctx)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = ctx.getSharedPreferences(PREFS, MODE_PRIVATE);
    if (prefs != null && prefs.contains(KEY_STATUS))
      result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    return result;
  }

  /**
   * Updates the in-memory field first and then persists it, so both the static readers and the
   * broadcasts see the same value.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus(KEY_STATUS, status);
  }

  private void saveStatus(String key, PlaylistStatus value)
  {
    SharedPreferences prefs =
        getSharedPreferences(PREFS, MODE_PRIVATE);
    if (prefs == null)
      return;
    SharedPreferences.Editor editor = prefs.edit();
    if (editor != null)
    {
      editor.putString(key, value.name());
      // commit writes synchronously on the worker thread, so the status is persisted before the
      // next step runs.
      editor.commit();
    }
  }

  /**
   * Carries only the destination filename; the new status is SAVED, already set by the caller.
   */
  private void broadcastPlaylistSaved(String destFile)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME, destFile);
    broadcastManager.sendBroadcast(broadcastIntent);
  }

  /**
   * Always carries the current status name; the filename and playlist id extras are added only
   * when they are non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null)
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    broadcastManager.sendBroadcast(broadcastIntent);
  }
}
