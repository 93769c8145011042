/*
 * Runs playlist loading, expanding and saving one request at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. Every status change goes to a volatile
 * field and also to SharedPreferences, so the static query helpers can read it from other
 * components without holding this instance. The playlist from the latest successful load or expand
 * is kept in a static field, which later expand and save requests use as their input. Cancel
 * requests are handled in onStartCommand on the main thread, which sets flags that the worker
 * checks after each step.
 */
package com.ixlerel.dev397790.app670927;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1586706366_9069ac9d97_PlaylistManager extends IntentService {

	private static final String APP_PACKAGE_NAME = "com.ixlerel.dev397790.app670927";
	private static final String PACKAGE_NAME = "com.ixlerel.dev397790.app670927.Audioplayer_1586706366_9069ac9d97";
	private static final String CLASS_NAME_PREFIX = "PlaylistManager.";
	/**
	 * Each action is the package constant followed by the class prefix, "action." and the suffix.
	 * Callers must send exactly the same string for onHandleIntent to match it.
	 */
	private static final String ACTION_LOAD = buildActionName("LOAD");
	private static final String ACTION_EXPAND = buildActionName("EXPAND");
	private static final String ACTION_SAVE = buildActionName("SAVE");
	private static final String ACTION_CANCEL = buildActionName("CANCEL");
	private static final String BROADCAST_COMMON_PREFIX = CLASS_NAME_PREFIX + "broadcast.";
	/**
	 * Broadcast actions are built from PACKAGE_NAME, but the extra keys below are built from
	 * APP_PACKAGE_NAME. Receivers must use these exact constants and not rebuild the strings
	 * themselves.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME + "." + BROADCAST_COMMON_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME + "." + BROADCAST_COMMON_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME + "." + BROADCAST_COMMON_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME + "." + BROADCAST_COMMON_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = PACKAGE_NAME + "." + BROADCAST_COMMON_PREFIX + "ERROR";
	private static final String EXTRA_COMMON_PREFIX = CLASS_NAME_PREFIX + "extra.";
	private static final String EXTRA_FILENAME = APP_PACKAGE_NAME + "." + EXTRA_COMMON_PREFIX  + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID = APP_PACKAGE_NAME + "." + EXTRA_COMMON_PREFIX  + "PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = APP_PACKAGE_NAME + "." + EXTRA_COMMON_PREFIX  + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = APP_PACKAGE_NAME + "." + EXTRA_COMMON_PREFIX  + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = APP_PACKAGE_NAME + "." + EXTRA_COMMON_PREFIX  + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = APP_PACKAGE_NAME + "." + EXTRA_COMMON_PREFIX  + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = APP_PACKAGE_NAME + "." + EXTRA_COMMON_PREFIX  + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = APP_PACKAGE_NAME + "." + EXTRA_COMMON_PREFIX  + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = APP_PACKAGE_NAME + "." + EXTRA_COMMON_PREFIX  + "STATUS";

	/**
	 * Returned by getPrefix for code outside this class.
	 */
	private static final String PERSISTENT_COMMON_PREFIX = PACKAGE_NAME +  "." + CLASS_NAME_PREFIX;
	private static final String PERSISTENT_STATUS = "STATUS";
	private static final String PREFERENCES_NAME = PACKAGE_NAME + ".PlaylistManager";

	/**
	 * Written by the worker thread and read by onDestroy on the main thread. setStatus keeps it in
	 * step with the persisted copy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * The loader and expander are volatile because onStartCommand and onDestroy cancel them from
	 * the main thread while onHandleIntent may still be using them on the worker.
	 */
	private volatile Playlist.PlaylistLoader fileLoader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a cancel request. Load and expand check it to choose the CANCELLED_* statuses.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives each service instance between requests. Load and expand set it, and
	 * expand and save read it as their input.
	 */
	private static Playlist loadedPlaylist;


	public Audioplayer_1586706366_9069ac9d97_PlaylistManager() {
		super("Audioplayer_1586706366_9069ac9d97_PlaylistManager");
	}

	public static String getPrefix() {
		return PERSISTENT_COMMON_PREFIX;
	}	

	private static String buildActionName(String actionSuffix) {
		return PACKAGE_NAME + "." + CLASS_NAME_PREFIX + "action." + actionSuffix;
	}

	/**
	 * A max age of 0 turns the age check off. Without this extra, onHandleIntent would fall back
	 * to one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586706366_9069ac9d97_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Loads a Playlist from a file
	 * 
	 * @param fileName
	 *            The file name
	 * @param maxAgeMillisecs
	 *            Maximum age of the playlist file in milliseconds. Any value less than 1 is ignored
	 * @return The loaded Playlist, or null
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		Playlist playlist = null;
		this.fileLoader = new Playlist.PlaylistLoader();
		if (this.fileLoader == null) {
			return playlist;
		}
		try {
			// The time is read before the load, so the age is measured from when the request
			// started.
			long currentTimeMillisecs = System.currentTimeMillis();
			this.fileLoader.load(this, fileName);
			// A loader that was cancelled or has failed gives no result; a cancel leaves the
			// status to the caller, a failure sets ERROR_LOADING.
			if (this.fileLoader.isCancelled() || this.fileLoader.hasFailed()) {
				if (this.fileLoader.hasFailed())
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				return playlist;
			}
			// For example, now 10,000 and file timestamp 4,000 give an age of 6,000. With a max
			// age of 5,000 the result is STALE, and a negative age (a timestamp in the future) is
			// also STALE.
			long ageMillisecs = currentTimeMillisecs - this.fileLoader.timestamp;
			// A maximum age of 0 milliseconds means don't check the age!
			if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
				this.setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			// The playlist is read only after the age check passes, so a stale file never reaches
			// AudioService.
			playlist = this.fileLoader.read(this);
			this.setStatus(PlaylistStatus.FRESH);
			// AudioService is told before onHandleIntent stores the playlist and broadcasts it.
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException e) {
			this.setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			this.setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (null == playlist || null == filename || "".equals(filename)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
			return;
		}
		// SAVING is set before the write so that onDestroy, which skips the loader while saving,
		// does not mark this write as cancelled.
		this.setStatus(PlaylistStatus.SAVING);
		this.fileLoader = new Playlist.PlaylistLoader(playlist);
		if (this.fileLoader == null)
			return;
		try {
			this.fileLoader.write(this, filename);
			this.setStatus(PlaylistStatus.SAVED);
			this.broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}

	private void setStatus(PlaylistStatus status) {
		// The field serves this instance, and the persisted copy serves the static readers such as
		// isLoading.
		this.status = status;
		this.persistStatus(PERSISTENT_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		this.broadcastManager.sendBroadcast(intent);
	}

	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = this.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences == null)
			return;
		SharedPreferences.Editor editor = preferences.edit();
		if (editor == null)
			return;
		editor.putString(key, status.name());
		// commit writes synchronously, so the worker thread waits until the status is stored
		// before it broadcasts.
		editor.commit();
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status tells the receiver which failure happened. A null filename or
		// playlist id is simply left out.
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.broadcastManager.sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper context) {
		// Reads the persisted status, because callers of these static helpers have no service
		// instance.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as loading because the expander builds a new playlist.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as saving because an expand request may save right after it
		// finishes.
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(PERSISTENT_STATUS)) {
			String statusString = preferences.getString(PERSISTENT_STATUS, PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored string is not the name of a
			// PlaylistStatus constant.
			status = PlaylistStatus.valueOf(statusString);
		}
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The broadcast helpers depend on this manager, so they can only work after onCreate has
		// run.
		this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is still pending or running is marked as cancelled, unless a save is in
		// progress, so an unfinished write is allowed to complete.
		if (this.status != PlaylistStatus.SAVING && this.fileLoader != null && (this.fileLoader.isPending() || this.fileLoader.isRunning())) {
			this.fileLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService calls this on its single worker thread, one queued intent at a time.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (fileName == null || "".equals(fileName)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(fileName, null);
					return;
				}
				Playlist playlist = this.loadPlaylist(fileName, maxAgeMillisecs);
				// Cancellation is checked after loading, and any of the three flags wins over the
				// status that loadPlaylist set. The expander checked here can be one left over
				// from an earlier expand request.
				if (this.cancelled || (this.fileLoader != null && this.fileLoader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					this.broadcastError(fileName, null);
				} else {
					if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is stored before the broadcast, so a receiver that
							// calls getLoadedPlaylist right away gets it.
							setLoadedPlaylist(playlist);
							broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							this.broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status in this broadcast is whatever loadPlaylist left, such as
						// STALE, NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing was
						// loaded.
						broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
						this.broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// Expanding starts from the partial playlist kept by an earlier load. Without one,
				// the request fails at once.
				Playlist playlistPartial = loadedPlaylist;
				if (playlistPartial == null) {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
					return;
				}
				String playlistId = playlistPartial.id;
				// The four resource ids point to string arrays read in step, one entry per track.
				// An extra that is missing defaults to 0.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean hasFilename = !"".equals(filename);
				// Saving afterwards also needs the boolean extra. That extra defaults to false, so
				// a plain expand does not write anything.
				boolean saveAfterExpanding = hasFilename && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				Playlist playlist = null;
				if (this.cancelled) {
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlistPartial.id);
					playlist = null;
					return;
				} else if (playlistPartial != null) {
					Resources resources = this.getResources();
					if (resources != null) {
						// The new expander takes the partial playlist's id, name and metadata, and
						// then adds tracks from the four resource arrays.
						this.expander = new Playlist.PlaylistExpander(playlistPartial.id, playlistPartial.name);
						if (this.expander != null) {
							final String[] filenames = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] trackTypes = resources.getStringArray(trackTypesResId);
							this.expander.title = playlistPartial.title;
							this.expander.description = playlistPartial.description;
							this.expander.author = playlistPartial.author;
							this.expander.image = playlistPartial.image;
							playlist = this.expander.addTracks(filenames, titles, descriptions, trackTypes).build();
						} else {
							playlist = null;
						}
					}
				}
				// The expander can be cancelled from the main thread during build(); in that case
				// no EXPANDED status is set and nothing is saved.
				if (this.expander != null && this.expander.isCancelled()) {
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlistId);
					return;
				}
				if (playlist != null) {
					this.setStatus(PlaylistStatus.EXPANDED);
					// The service receives the expanded playlist, which also becomes the loaded
					// playlist.
					AudioService.onPlaylistExpanded(playlist);
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setLoadedPlaylist(playlist);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						this.broadcastManager.sendBroadcast(broadcastIntent);
					}
					// savePlaylist then moves the status from EXPANDED to either SAVED or
					// ERROR_SAVING.
					if (saveAfterExpanding) {
						this.savePlaylist(playlist, filename);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				// Saves whatever load or expand stored last. If nothing is stored or the filename
				// is empty, savePlaylist reports ERROR_SAVING.
				Playlist playlist = loadedPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				this.savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// The cancel was already carried out in onStartCommand, so the queued copy of the
				// intent has nothing left to do.
				return;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.fileLoader != null) {
					this.fileLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				this.stopSelf();
			}
		}
		// The superclass queues every intent, including a cancel, for onHandleIntent and returns
		// its restart mode.
		return super.onStartCommand(intent, flags, startId);
	}
}
