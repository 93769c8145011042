/*
 * Runs playlist work on a background queue: it loads a playlist from a file, expands the shared
 * playlist with tracks from string-array resources, saves it, or cancels the current job. Each
 * request arrives as an Intent built around the action and extra names set up in the static block.
 * The current playlist sits in a static field that load and expand fill and that expand and save
 * read. Progress is kept in a status that is written to SharedPreferences, so the static query
 * methods can read it from other components. Results are sent out as local broadcasts.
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

public class Audioplayer_1586708914_8216200932_PlaylistManager extends IntentService
{
  private static final String EXTRA_FILENAME;
  private static final String ACTION_LOAD;
  private static final String EXTRA_MAX_AGE_MILLISECS;
  private static final String STATUS = "STATUS";
  private static final String PREFS_NAME;
  private static final String BROADCAST_PLAYLIST_LOADED;
  private static final String EXTRA_PLAYLIST_ID;
  private static final String ACTION_EXPAND;
  private static final String BROADCAST_PLAYLIST_NOT_LOADED;
  private static final String EXTRA_STATUS;
  private static final String BROADCAST_PLAYLIST_EXPANDED;
  private static final String BROADCAST_PLAYLIST_SAVED;
  private static final String BROADCAST_ERROR;
  private static final String EXTRA_FILES_RES_ID;
  private static final String EXTRA_TITLES_RES_ID;
  private static final String EXTRA_DESCRIPTIONS_RES_ID;
  private static final String EXTRA_TRACK_TYPES_RES_ID;
  private static final String ACTION_SAVE;
  private static final String EXTRA_SAVE_AFTER_EXPANDING;
  private static final String ACTION_CANCEL;
  /**
   * Hand-off point between requests: sendResult or setSharedPlaylist stores a playlist here, and
   * later EXPAND and SAVE requests read it, so an expand or save only works after a load or expand
   * has filled it.
   */
  private static Playlist sSharedPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy read or change state on the main thread while
   * onHandleIntent runs on the worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set by a cancel request in onStartCommand and checked after a load and before an expand
   * starts.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;

  /**
   * A max age of 0 makes loadPlaylist accept the file whatever its age, unlike the one-day default
   * used when the extra is absent.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586708914_8216200932_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  public Audioplayer_1586708914_8216200932_PlaylistManager()
  {
    super("Audioplayer_1586708914_8216200932_PlaylistManager");
  }

  static
  {
    String ACTION_PREFIX = getActionPrefix();

    // Extras use a shorter prefix than actions and broadcasts.
    EXTRA_FILENAME = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME";
    ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.MAX_AGE_MILLISECS";
    // Drops the trailing dot of the prefix, so the preferences file is named "...PlaylistManager"
    // while actions use "...PlaylistManager.action.LOAD".
    PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
    BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    EXTRA_PLAYLIST_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.PLAYLIST_ID";
    ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    EXTRA_STATUS = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.STATUS";
    BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    EXTRA_FILES_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILES_RES_ID";
    EXTRA_TITLES_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.TITLES_RES_ID";
    EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    sSharedPlaylist = null;
  }

  /**
   * EXPANDING counts as loading here, and isSaving counts it as saving, because an expand can end
   * with a save.
   */
  static boolean isLoading(android.content.ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
  }

  /**
   * Returns UNKNOWN when nothing is stored yet; valueOf can read the stored text because
   * saveStatus only ever writes enum names.
   */
  private static PlaylistStatus readStatus(android.content.ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains(STATUS)))
      status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
    return status;
  }

  public static String getActionPrefix() {
    return "com.ixlerel.dev397790.app670927.Audioplayer_1586708914_8216200932.PlaylistManager.";
  }

  /**
   * Returns a playlist only when the status ends as FRESH; in every other case it returns null and
   * the status says why.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMsec) {
    Playlist playlist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null) {
      try {
        // The time is taken before the load, so the time the load takes does not add to the
        // computed age.
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);
        // A cancelled load that has not failed sets no status here and leaves it at LOADING;
        // onHandleIntent then sees the cancellation and reports CANCELLED_LOADING.
        if (!(this.loader.isCancelled()) && (!(this.loader.hasFailed()))) {
          long age = now - this.loader.timestamp;
          // With a one-day limit (86400000 ms) and a timestamp two hours old, the age is 7200000,
          // so the playlist is FRESH; a timestamp later than now gives a negative age and counts
          // as STALE.
          if ((maxAgeMsec <= 0L) || ((age >= 0L) && (age <= maxAgeMsec))) {
            playlist = this.loader.read(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        } else if (this.loader.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  static void setSharedPlaylist(Playlist playlist)
  {
    sSharedPlaylist = playlist;
  }

  /**
   * A null playlist or a null or empty filename is reported as ERROR_SAVING without touching the
   * disk.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if ((playlist == null) || (filename == null) || ("".equals(filename))) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // Replaces the loader field, so during a write onDestroy sees status SAVING and does not mark
    // this loader as cancelled.
    this.loader = new Playlist.PlaylistLoader(playlist);
    if (this.loader == null)
      return;
    try {
      this.loader.write(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * The field and the stored copy are updated together; commit writes synchronously, so the stored
   * status is current before any broadcast that follows.
   */
  private void setStatus(PlaylistStatus newStatus) {
    this.status = newStatus;
    saveStatus(STATUS, this.status);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    this.broadcastManager.sendBroadcast(intent);
  }

  private void saveStatus(String name, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (prefs == null)
      return;
    SharedPreferences.Editor editor = prefs.edit();
    if (editor == null)
      return;
    editor.putString(name, status.name());
    editor.commit();
  }

  /**
   * The broadcast carries the current status name, so callers set the error status first and
   * receivers learn which step failed.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, this.status.name());
    if (filename != null)
      intent.putExtra(EXTRA_FILENAME, filename);
    if (playlistId != null)
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }

  static boolean isExpanding(android.content.ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.EXPANDING);
  }

  static Playlist getSharedPlaylist()
  {
    return sSharedPlaylist;
  }

  static boolean isSaving(android.content.ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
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
    // Any unfinished load or expand is cancelled when the service goes away, but a loader that is
    // writing a save is left to finish.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning())))
      this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning()))) {
      this.expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // One day applies only when the extra is missing; createLoadIntent always sends 0, meaning
        // no age limit.
        long maxAgeMsec = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
        if ((filename == null) || ("".equals(filename))) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }

        Playlist playlist = loadPlaylist(filename, maxAgeMsec);

        // Cancellation is checked before the result, so a playlist read just before a cancel is
        // thrown away instead of being published.
        if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled()))) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }if (playlist == null) {
          Intent resultIntent = new Intent();
          resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
          resultIntent.putExtra(EXTRA_STATUS, this.status.name());
          resultIntent.putExtra(EXTRA_FILENAME, filename);
          this.broadcastManager.sendBroadcast(resultIntent);
        } else {
          sendResult(ACTION_LOAD, filename, playlist);
        }return;
      }if (ACTION_EXPAND.equals(action)) {
        Playlist playlist = null;
        setStatus(PlaylistStatus.EXPANDING);

        // Takes the shared playlist once, so the id used in error broadcasts stays the same even
        // if sendResult replaces the field later.
        Playlist oldPlaylist = sSharedPlaylist;
        if (oldPlaylist == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        String oldPlaylistId = oldPlaylist.id;
        // Each id falls back to 0 when missing; all four must name real string-array resources for
        // getStringArray to return arrays.
        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // An empty filename turns off saving; a null one does not, and savePlaylist then reports
        // ERROR_SAVING.
        boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

        if (this.cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, oldPlaylist.id);
          return;
        } else {
          Resources resources = getResources();
          if (resources != null) {
            this.expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
            if (this.expander != null) {
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              this.expander.description = oldPlaylist.description;
              this.expander.author = oldPlaylist.author;
              this.expander.image = oldPlaylist.image;
              this.expander.category = oldPlaylist.category;
              // The new playlist keeps the old id, name, description, author, image and category,
              // with the resource tracks added.
              playlist = this.expander
                .addTracks(files, titles, descriptions, trackTypes).build();
            }
          }
        }
        if ((this.expander != null) && (this.expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, oldPlaylistId);
        } else if (playlist != null) {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService receives the expanded playlist, not the old one.
          AudioService.onPlaylistExpanded(playlist);
          sendResult(ACTION_EXPAND, filename, playlist);
          // The save runs only after the expanded broadcast, so receivers see EXPANDED before the
          // status moves to SAVING and SAVED.
          if (saveAfterExpanding) {
            savePlaylist(playlist, filename); }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, oldPlaylistId);
        }return;
      }if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);

        // Saves whatever playlist a load or expand last stored; if nothing is stored, savePlaylist
        // reports ERROR_SAVING.
        Playlist playlist = sSharedPlaylist;
        String filename = intent.getStringExtra(EXTRA_FILENAME);

        savePlaylist(playlist, filename);
        return;
      }if (ACTION_CANCEL.equals(action)) {
        return;
      }
    }
  }

  private void sendResult(String action, String filename, Playlist playlist)
  {
    if ((playlist != null) && (
      (action.equals(ACTION_LOAD)) || (action.equals(ACTION_EXPAND)))) {
      Intent intent = new Intent();
      if (action.equals(ACTION_LOAD)) {
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
      } else {
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
      }
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The result is stored as the shared playlist before it is broadcast, so a receiver that
      // reacts by sending EXPAND or SAVE finds it.
      sSharedPlaylist = playlist;
      if ((action.equals(ACTION_LOAD)) && (filename != null))
        intent.putExtra(EXTRA_FILENAME, filename);
      // Only load results include the filename; both kinds carry the playlist id.
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      this.broadcastManager.sendBroadcast(intent);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread before the intent is queued, so a cancel reaches a running load or
    // expand without waiting behind it.
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
      if (this.expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    // The cancel intent is still passed on and queued, which is why onHandleIntent has a branch
    // for it that does nothing.
    return super.onStartCommand(intent, flags, startId);
  }
}
