/*
 * Background service that loads, saves and extends the shared current playlist on request, and
 * reports each outcome through local broadcasts. Requests arrive as intents whose action names and
 * extras are built from fixed prefixes. onHandleIntent handles them one at a time on the
 * IntentService worker thread, while onStartCommand runs first on the main thread, so a CANCEL can
 * mark the running loader or expander. Every step records a PlaylistStatus both in a field and in
 * private shared preferences, so other components can read it through isLoading, isExpanding and
 * isSaving. A loaded or extended playlist is kept in a static field and also passed to
 * AudioService.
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

public class Audioplayer_1586706132_f19d186dcd_PlaylistManager extends IntentService {
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * These fields are volatile because the main thread reads and changes them in onStartCommand
	 * and onDestroy while the worker thread is handling an intent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean stopRequested;
	
	/**
	 * Process-wide playlist shared by all instances; it is set after a successful load or
	 * expansion and read by SAVE and EXPAND.
	 */
	private static Playlist currentPlaylist;
	
	public Audioplayer_1586706132_f19d186dcd_PlaylistManager() {
		super("Audioplayer_1586706132_f19d186dcd_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a load started this way
	 * never ends as STALE.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1586706132_f19d186dcd_PlaylistManager.class);
		intent.putExtra(getExtraPrefix() + "FILENAME", filename);
		intent.putExtra(getExtraPrefix() + "MAX_AGE_MILLISECS", 0L);
		return intent;
	}
	
	public static String getActionPrefix() {
		return "com.ixlerel.dev397790.app670927.Audioplayer_1586706132_f19d186dcd.PlaylistManager.";
	}
	
	private static String getExtraPrefix() {
		return "com.ixlerel.dev397790.app670927.PlaylistManager.extra.";
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is left alone; only a pending or running load or expansion is
		// cancelled when the service is destroyed.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// IntentService queues intents for its worker thread, so CANCEL is acted on here, before
		// queuing, so that it reaches a load or expansion already running. The intent is still
		// passed on and later ignored by onHandleIntent.
		if (intent != null) {
			String action = intent.getAction();
			if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				stopRequested = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		// EXPANDING counts as loading here and as saving in isSaving, so both report true during
		// an expansion.
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return (s == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus s = readStatus(context);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Reads the status from the same preferences file that persistStatus writes, so it reflects
	 * the last step of any service instance; with no stored value it returns UNKNOWN.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev397790.app670927.Audioplayer_1586706132_f19d186dcd.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// valueOf throws IllegalArgumentException if the stored string names no constant.
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return status;
	}
	
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		persistStatus("STATUS", status);
	}
	
	private void persistStatus(String name, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev397790.app670927.Audioplayer_1586706132_f19d186dcd.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				// commit writes synchronously, so the new status is stored before the next step or
				// broadcast.
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Listeners learn which step failed from the STATUS extra, which carries the current
		// status name.
		intent.putExtra(getExtraPrefix() + "STATUS", status.name());
		if (filename != null) {
			intent.putExtra(getExtraPrefix() + "FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra(getExtraPrefix() + "PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(getExtraPrefix() + "FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Returns the read playlist only when the load neither fails nor is cancelled and passes the
	 * age check. Otherwise it returns null with the status set to STALE, ERROR_LOADING or
	 * NOT_FOUND, or left unchanged if cancelled.
	 */
	private Playlist loadPlaylist(String filename, long max_age) {
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		
		try {
			long start = System.currentTimeMillis();
			loader.load(this, filename);
			if (!loader.isCancelled() && !loader.hasFailed()) {
				// Example: started at 100000 with timestamp 90000 gives age 10000; with max_age
				// 5000 the playlist is STALE and null is returned. A negative age (timestamp in the
				// future) is also STALE.
				long age = start - loader.timestamp;
				if (max_age > 0 && (age < 0 || age > max_age)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				// Only this path marks the status FRESH and hands the playlist to AudioService.
				playlist = loader.read(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
			} else if (loader.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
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
	 * Any rejected input or write IOException falls through to ERROR_SAVING with an error
	 * broadcast; success returns early after setting SAVED and sending a PLAYLIST_SAVED broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ((getActionPrefix() + "action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(getExtraPrefix() + "FILENAME");
				// Without the extra the max age is one day; createLoadIntent always sets 0.
				final long max_age = intent.getLongExtra(getExtraPrefix() + "MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(filename, max_age);
				// The cancel check comes before the result check, so a cancelled load reports
				// CANCELLED_LOADING even if a playlist was read.
				if (stopRequested || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(playlist);
						broadcastIntent.putExtra(getExtraPrefix() + "FILENAME", filename);
						broadcastIntent.putExtra(getExtraPrefix() + "PLAYLIST_ID", playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					// The broadcast carries the status loadPlaylist left, such as STALE, NOT_FOUND
					// or ERROR_LOADING, so receivers can tell why nothing was loaded.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(getExtraPrefix() + "STATUS", status.name());
					broadcastIntent.putExtra(getExtraPrefix() + "FILENAME", filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			} else if ((getActionPrefix() + "action.SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist currentPlaylist = getCurrentPlaylist();
				final String filename = intent.getStringExtra(getExtraPrefix() + "FILENAME");
				// savePlaylist checks the playlist and filename itself and broadcasts ERROR_SAVING
				// if either is missing.
				savePlaylist(currentPlaylist, filename);
			} else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist currentPlaylist = getCurrentPlaylist();
				
				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// The id is taken from the playlist before expansion and used in later error
				// broadcasts.
				String playlist_id = currentPlaylist.id;
				
				// Each missing resource-id extra defaults to 0.
				final int files_res_id = intent.getIntExtra(getExtraPrefix() + "FILES_RES_ID", 0);
				final int titles_res_id = intent.getIntExtra(getExtraPrefix() + "TITLES_RES_ID", 0);
				final int descs_res_id = intent.getIntExtra(getExtraPrefix() + "DESCRIPTIONS_RES_ID", 0);
				final int types_res_id = intent.getIntExtra(getExtraPrefix() + "TRACK_TYPES_RES_ID", 0);
				
				final String filename = intent.getStringExtra(getExtraPrefix() + "FILENAME");
				// Example: a null filename passes this check, so with SAVE_AFTER_EXPANDING true,
				// savePlaylist runs and ends in ERROR_SAVING; an empty filename skips saving.
				final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(getExtraPrefix() + "SAVE_AFTER_EXPANDING", false));
				
				Playlist expandedPlaylist = null;
				// A CANCEL that arrived before this point stops the expansion before any resources
				// are read.
				if (stopRequested) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.id);
					return;
				} else if (currentPlaylist != null) {
					Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);
						if (expander != null) {
							String[] filepaths = res.getStringArray(files_res_id);
							String[] titles = res.getStringArray(titles_res_id);
							String[] descs = res.getStringArray(descs_res_id);
							String[] types = res.getStringArray(types_res_id);
							// The expander starts from the current tracks and addTracks adds the
							// resource arrays to them.
							expander.tracks = currentPlaylist.tracks;
							expandedPlaylist = expander.addTracks(filepaths, titles, descs, types).build();
						}
					}
				}
				
				// A cancel during addTracks or build wins over a built playlist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist_id);
					return;
				}
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist, which getCurrentPlaylist then returns
					// too.
					AudioService.onPlaylistExpanded(expandedPlaylist);
					if (expandedPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(expandedPlaylist);
						broadcastIntent.putExtra(getExtraPrefix() + "PLAYLIST_ID", expandedPlaylist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					// Saving runs only after the expanded broadcast, and its own SAVING, SAVED or
					// ERROR_SAVING status replaces EXPANDED.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					// Reached when getResources returns null or build returns null.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlist_id);
				}
			} else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
}
