/*
 * An IntentService that loads, expands and saves a playlist on its worker thread in response to
 * LOAD, EXPAND, SAVE and CANCEL intents, and reports each outcome through local broadcasts.
 * onHandleIntent dispatches on the action: LOAD goes through loadPlaylist, EXPAND builds a new
 * playlist from four string-array resources, and SAVE (or EXPAND with the save flag) goes through
 * savePlaylist. Every status change is kept in a field and also written by setStatus to a private
 * SharedPreferences file, so the static is* helpers can read progress from any ContextWrapper
 * without a service instance. The loaded or expanded playlist lives in a static field that EXPAND
 * and SAVE read, so they depend on an earlier LOAD or setCurrentPlaylist call. CANCEL is handled
 * in onStartCommand on the main thread, where it flags the loader and expander that the worker
 * thread is using.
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

public class Audioplayer_1586708564_6519b96096_PlaylistManager extends IntentService
{
	private static final String ACTION_BASE
		= "com.ixlerel.dev397790.app670927.Audioplayer_1586708564_6519b96096.PlaylistManager";
	/**
	 * The broadcast.* actions are sent by this service through LocalBroadcastManager, so only
	 * receivers in the same process get them; the action.* strings are the requests it handles.
	 */
	static final String
		ACTION_BROADCAST_ERROR                  = ACTION_BASE + ".broadcast.ERROR",
		ACTION_BROADCAST_PLAYLIST_LOADED        = ACTION_BASE + ".broadcast.PLAYLIST_LOADED",
		ACTION_BROADCAST_PLAYLIST_NOT_LOADED    = ACTION_BASE + ".broadcast.PLAYLIST_NOT_LOADED",
		ACTION_BROADCAST_PLAYLIST_EXPANDED      = ACTION_BASE + ".broadcast.PLAYLIST_EXPANDED",
		ACTION_BROADCAST_PLAYLIST_SAVED         = ACTION_BASE + ".broadcast.PLAYLIST_SAVED",
		ACTION_CANCEL                           = ACTION_BASE + ".action.CANCEL",
		ACTION_EXPAND                           = ACTION_BASE + ".action.EXPAND",
		ACTION_LOAD                             = ACTION_BASE + ".action.LOAD",
        ACTION_SAVE                             = ACTION_BASE + ".action.SAVE";
	private static final String
		EXTRA_DESCRIPTIONS_RES_ID               = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		EXTRA_FILENAME                          = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME",
		EXTRA_FILES_RES_ID                      = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILES_RES_ID",
		EXTRA_MAX_AGE_MILLISECS                 = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.MAX_AGE_MILLISECS",
		EXTRA_PLAYLIST_ID                       = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.PLAYLIST_ID",
		EXTRA_SAVE_AFTER_EXPANDING              = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
		EXTRA_STATUS                            = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.STATUS",
		EXTRA_TITLES_RES_ID                     = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.TITLES_RES_ID",
		EXTRA_TRACK_TYPES_RES_ID                = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		STATUS_PREFS_FILENAME                   = "com.ixlerel.dev397790.app670927.Audioplayer_1586708564_6519b96096.PlaylistManager",
		STATUS_PREFS_KEY                        = "STATUS";


	/**
	 * A static field, so it outlives each service instance and is shared by every instance and by
	 * the static getter and setter.
	 */
	private static Playlist
		currentPlaylist;
	/**
	 * Written on the main thread in onStartCommand and read on the worker thread in
	 * onHandleIntent, which is why it and the loader, expander and status fields are volatile.
	 */
	private volatile boolean
		cancelled;
	private volatile Playlist.PlaylistExpander
		playlistExpander;
	private volatile Playlist.PlaylistLoader
		playlistLoader;
	private LocalBroadcastManager
		localBroadcastManager;
	private volatile PlaylistStatus
		status = PlaylistStatus.UNKNOWN;


	public Audioplayer_1586708564_6519b96096_PlaylistManager ()
	{
		super("Audioplayer_1586708564_6519b96096_PlaylistManager");
	}

	public static String getActionPrefix ()
	{
		return ACTION_BASE + ".";
	}

	/**
	 * A max age of 0 makes loadPlaylist skip the age check entirely, unlike an intent without this
	 * extra, which gets a one-day limit.
	 */
	static Intent createLoadIntent (Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1586708564_6519b96096_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename).putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * These checks read the persisted status, so they reflect the last setStatus call of any
	 * instance, including one destroyed mid-work.
	 */
	static boolean isExpanding (ContextWrapper contextWrapper)
	{
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist ()
	{
		return currentPlaylist;
	}

	static boolean isLoadingOrExpanding (ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = readStatus(contextWrapper);

		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding (ContextWrapper contextWrapper)
	{
		final PlaylistStatus status = readStatus(contextWrapper);

		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; valueOf throws IllegalArgumentException
	 * if the stored string is not a PlaylistStatus name.
	 */
	private static PlaylistStatus readStatus (ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(STATUS_PREFS_FILENAME, MODE_PRIVATE);

		if ((sharedPreferences != null) && sharedPreferences.contains(STATUS_PREFS_KEY)) {
			status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_PREFS_KEY, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static void setCurrentPlaylist (Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Returns the playlist only when loading succeeded and the file is young enough; otherwise it
	 * returns null and status says why. Example with the default limit of 86,400,000 ms: a
	 * timestamp two hours old gives an age of 7,200,000 ms, so the playlist is read and marked
	 * FRESH; two days old, or a timestamp later than now (negative age), gives STALE.
	 */
	private Playlist loadPlaylist (String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();

		if (playlistLoader != null) {
			try {
				// Taken before load so the age is measured from when loading started.
				final long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);

				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					final long playlistAge = now - playlistLoader.timestamp;

					if ((maxAgeMillis <= 0L) || ((playlistAge >= 0L) && (playlistAge <= maxAgeMillis))) {
						playlist = playlistLoader.read(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistLoader.hasFailed()) {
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

	/**
	 * Carries the current status name so receivers can tell which failure occurred; filename and
	 * playlist id are added only when non-null.
	 */
	private void broadcastError (String filename, String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved (String filename)
	{
		final Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * A null playlist or a null or empty filename is rejected with ERROR_SAVING before any loader
	 * is created.
	 */
	private void savePlaylist (Playlist playlist, String filename)
	{
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);

			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// Replacing the field means onDestroy and CANCEL see this writer; onDestroy leaves it
		// alone while status is SAVING.
		playlistLoader = new Playlist.PlaylistLoader(playlist);

		if (playlistLoader == null) return;
		
		try {
			playlistLoader.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit writes synchronously, so once setStatus returns, readStatus from another component
	 * sees the new value.
	 */
	private void saveStatus (String key, PlaylistStatus playlistStatus)
	{
		final SharedPreferences sharedPreferences = getSharedPreferences(STATUS_PREFS_FILENAME, MODE_PRIVATE);
		
		if (sharedPreferences != null) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
		
			if (editor != null) {
				editor.putString(key, playlistStatus.name());
				editor.commit();
			}
		}
	}

	private void setStatus (PlaylistStatus newStatus)
	{
		status = newStatus;
		saveStatus(STATUS_PREFS_KEY, status);
	}

	@Override
	public void onCreate ()
	{
		super.onCreate();
		// Obtained here, before any intent reaches onHandleIntent, so the broadcast helpers always
		// have it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * Stops an in-progress load by setting the loader state directly and an expansion through
	 * cancel(), but lets a save finish.
	 */
	@Override
	public void onDestroy ()
	{
		// Cancel unfinished work
		if (
			   (status != PlaylistStatus.SAVING)
			   &&
			   (playlistLoader != null)
			   &&
			   (playlistLoader.isPending() || playlistLoader.isRunning())
		)
		{
			playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}

		if (
			   (playlistExpander != null)
			   &&
			   (playlistExpander.isPending() || playlistExpander.isRunning())
		)
		{
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent (Intent intent)
	{
		if (intent == null) return;

		final String action = intent.getAction();

		if (ACTION_LOAD.equals(action)) {
			// Set before validation so isLoadingOrExpanding is already true while the request is
			// being checked.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Missing extra means a one-day limit; createLoadIntent passes 0 to disable it.
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
			final boolean validParams = (filename != null) && !"".equals(filename);

			if (!validParams) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);

				return;
			}

			final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

			// Checked after loading returns: any cancel flag yields CANCELLED_LOADING and an error
			// broadcast instead of a loaded or not-loaded broadcast.
			if (
				   cancelled
				   ||
				   (
					    (playlistLoader != null)
					    &&
					    playlistLoader.isCancelled()
				   )
				   ||
				   (
					    (playlistExpander != null)
                        &&
					    playlistExpander.isCancelled()
				   )
			)
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);

				return;
			}

			if (playlist != null) {

				if (playlist != null) {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Stored before the broadcast is sent, so receivers calling getCurrentPlaylist
					// see the new playlist.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					localBroadcastManager.sendBroadcast(broadcastIntent);
				}

				return;
			}

			{
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status here is what loadPlaylist left, such as STALE, NOT_FOUND or
				// ERROR_LOADING.
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				localBroadcastManager.sendBroadcast(broadcastIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// EXPAND works on whatever is current; with nothing loaded it fails with
			// ERROR_EXPANDING and no id.
			final Playlist playlist = currentPlaylist;

			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);

				return;
			}

			final String playlistId = playlist.id;
			// Each resource id defaults to 0 when absent, and 0 is not a valid resource id, so
			// getStringArray needs all four extras to be present.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String saveAsFilename = intent.getStringExtra(EXTRA_FILENAME);
			// Only an empty string is rejected here; a null filename passes, and if saving was
			// requested savePlaylist then reports ERROR_SAVING.
			final boolean validParams = !"".equals(saveAsFilename);
			final boolean saveAfterExpanding = validParams && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			Playlist expandedPlaylist = null;

			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);

				return;
			} else {
				final Resources resources = getResources();

				if (resources != null) {
					// The expander takes the source id and name plus location, image, format and
					// options, while the tracks come only from the four arrays.
					playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

					if (playlistExpander != null) {
						final String[] 
							files = resources.getStringArray(filesResId),
							titles = resources.getStringArray(titlesResId),
							descriptions = resources.getStringArray(descriptionsResId),
							trackTypes = resources.getStringArray(trackTypesResId);
						final Playlist.PlaylistExpander expander = playlistExpander;
						expander.location = playlist.location;
						expander.image = playlist.image;
						expander.format = playlist.format;
						expander.options = playlist.options;

						expandedPlaylist
						= expander
						  .addTracks(files, titles, descriptions, trackTypes)
						  .build();
					}
				}
			}

			// Catches a CANCEL that arrived while the tracks were being added or built.
			if ((playlistExpander != null) && playlistExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);

				return;
			}

			if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService is told about the expanded playlist, not the source one.
				AudioService.onPlaylistExpanded(expandedPlaylist);

				if (expandedPlaylist != null) {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The expanded playlist replaces the source as current, so a later SAVE writes
					// the expanded version.
					currentPlaylist = expandedPlaylist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					localBroadcastManager.sendBroadcast(broadcastIntent);
				}

				// The save runs after the EXPANDED broadcast, so status moves on to SAVING and
				// then SAVED or ERROR_SAVING.
				if (saveAfterExpanding && validParams) {
					savePlaylist(expandedPlaylist, saveAsFilename);
				}

				return;
			}

			// Reached when resources were unavailable or the build returned null.
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, playlistId);
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand
		}
	}

	/**
	 * Runs on the main thread even while onHandleIntent is busy with an earlier intent, so CANCEL
	 * takes effect immediately; super still queues the intent, where onHandleIntent does nothing
	 * with it.
	 */
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (playlistLoader != null) {
					playlistLoader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}

				if (playlistExpander != null) {
					playlistExpander.cancel();
				}

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
