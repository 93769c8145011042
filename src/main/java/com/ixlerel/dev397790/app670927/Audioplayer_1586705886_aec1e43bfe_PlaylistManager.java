/*
 * Runs playlist jobs in the background: it loads a playlist from a file, expands it with tracks
 * from string-array resources, and saves it, one queued intent at a time on the IntentService
 * worker thread. A CANCEL intent is caught early in onStartCommand on the main thread. Each step
 * records a PlaylistStatus both in a field and in private SharedPreferences, so the static
 * isLoading, isSaving and isExpanding checks can read it without a service instance. Results go
 * out as local broadcasts. The current playlist lives in a static field that LOAD and EXPAND set
 * and EXPAND and SAVE read, so EXPAND and SAVE need an earlier LOAD or setLoadedPlaylist.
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
import java.util.HashSet;

public class Audioplayer_1586705886_aec1e43bfe_PlaylistManager extends IntentService{	
	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
	 * the main thread to cancel it; SAVE also stores its writer here.
	 */
	private volatile Playlist.PlaylistLoader loader;	
	private volatile Playlist.PlaylistExpander expander;
	
	private LocalBroadcastManager broadcastManager;	
	/**
	 * Mirrors the value last written to preferences; broadcasts report this field.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never cleared in this class, so it stays true for the rest
	 * of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so the playlist outlives the service instance, which stops itself once its queue is
	 * empty.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Extra keys use EXTRA_PREFIX and action names use ACTION_PREFIX; the two strings differ, so
	 * senders must build keys from the matching one.
	 */
	private final static String 
	EXTRA_PREFIX = "com.ixlerel.dev397790.app670927.PlaylistManager.extra.",
	ACTION_PREFIX = "com.ixlerel.dev397790.app670927.Audioplayer_1586705886_aec1e43bfe.PlaylistManager.";
	
	/**
	 * Reads the persisted status, not the field, so it works from any context and reflects the
	 * last committed write, including one from a finished run.
	 */
	private static boolean isRunningInner(ContextWrapper context, HashSet<PlaylistStatus> valid) {
    	PlaylistStatus status = readStatus(context);
    	return valid.contains(status);
    	
    }
	/**
	 * True for LOADING or EXPANDING.
	 */
	static boolean isLoading(ContextWrapper context) {
    	HashSet<PlaylistStatus> valid = new HashSet<PlaylistStatus>();
    	valid.add(PlaylistStatus.LOADING);
    	valid.add(PlaylistStatus.EXPANDING);
    	return isRunningInner(context, valid);
    	
    }
	/**
	 * True for SAVING or EXPANDING.
	 */
	static boolean isSaving(ContextWrapper context) {
    	HashSet<PlaylistStatus> valid = new HashSet<PlaylistStatus>();
    	valid.add(PlaylistStatus.SAVING);
    	valid.add(PlaylistStatus.EXPANDING);
    	return isRunningInner(context, valid);
    	
    }
	static boolean isExpanding(ContextWrapper context) {
    	HashSet<PlaylistStatus> valid = new HashSet<PlaylistStatus>();
    	valid.add(PlaylistStatus.EXPANDING);
    	return isRunningInner(context, valid);
    	
    }
	/**
	 * The preferences file is named after ACTION_PREFIX with its trailing dot removed, so
	 * "...PlaylistManager." becomes "...PlaylistManager". Returns UNKNOWN when no status has been
	 * stored yet.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(getActionPrefix().replaceAll("\\.$", ""), Context.MODE_PRIVATE);
		if(preferences != null && preferences.contains("STATUS")) {
			String sStatus = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(sStatus);
		}
		return status;
	}	
	/**
	 * Carries the current status so receivers can tell which failure happened; filename and
	 * playlist id are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PREFIX + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "STATUS", status.name());	
		if(filename != null) {
			intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
		}
		if(playlistId != null) {
			intent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
		}			
		broadcastManager.sendBroadcast(intent);		
	}
	/**
	 * commit writes synchronously, so a status set here is readable by readStatus before the next
	 * step runs.
	 */
	private void saveStatus(String key, PlaylistStatus fieldValue) {
		SharedPreferences preferences = getSharedPreferences(getActionPrefix().replaceAll("\\.$", ""), Context.MODE_PRIVATE);		
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString(key, fieldValue.name());
				editor.commit();
			}
		}
	}	
	/**
	 * Keeps the field and the stored value in step; every status change in this class goes through
	 * here.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);		
		
		broadcastManager.sendBroadcast(intent);
	}
	/**
	 * A null playlist, or a null or empty filename, writes nothing and leaves success false, so it
	 * ends as ERROR_SAVING with an error broadcast, just like an IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = false;
		try {
			if(playlist != null && filename != null) {
				if(!"".equals(filename)) {
					setStatus(PlaylistStatus.SAVING);
					loader = new Playlist.PlaylistLoader(playlist);
					if(loader == null) return;
					loader.write(this, filename);
					success = true;
					setStatus(PlaylistStatus.SAVED);
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
		}
		if(success) {
			broadcastPlaylistSaved(filename);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}	
	}
	/**
	 * Works in two phases: load reads the header, including the saved timestamp, and read fetches
	 * the playlist only if the age check passes. Every failure returns null with the reason left
	 * in status.
	 */
	private Playlist loadPlaylist(String filename, final long maxAgeMilliSecs) {		
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if(loader == null) return playlist;
		
		try {
			long timeNow = System.currentTimeMillis();							
			loader.load(this, filename);
			// A cancelled header read returns null without changing the status; a failed one sets
			// ERROR_LOADING.
			if(loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
			if(loader.isCancelled() || loader.hasFailed()) return playlist;
			
			long savedTime = loader.timestamp;				
			// Example: with the one-day default of 86,400,000 ms and a file saved 25 hours ago,
			// age is 90,000,000 and exceeds the limit, so the result is STALE. A negative age,
			// meaning a timestamp in the future, is also STALE.
			long age = timeNow - savedTime;				
			// a maximum age of 0 or less disables the age check
			if(maxAgeMilliSecs > 0L &&  (age < 0L || age > maxAgeMilliSecs)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			playlist = loader.read(this);				
			setStatus(PlaylistStatus.FRESH);
			// AudioService gets the playlist before onHandleIntent broadcasts PLAYLIST_LOADED.
			AudioService.onPlaylistLoaded(playlist);
			
		} catch (FileNotFoundException e) {			
			// FileNotFoundException is caught before the general IOException, so a missing file
			// reports NOT_FOUND instead of ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}			
		return playlist;
	}	
	/**
	 * The string names the IntentService worker thread.
	 */
	public Audioplayer_1586705886_aec1e43bfe_PlaylistManager() {
		super("Audioplayer_1586705886_aec1e43bfe_PlaylistManager");
	}	
	/**
	 * Sets the maximum age to 0 so the age check is skipped; a LOAD intent without this extra
	 * falls back to one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_PREFIX + "action.LOAD", null, context, Audioplayer_1586705886_aec1e43bfe_PlaylistManager.class);
		intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
		intent.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);
		return intent;
	}
	@Override
	protected void onHandleIntent(Intent intent) {		
		// Runs on the single worker thread, so LOAD, EXPAND and SAVE never overlap each other.
		if (intent != null) {
			final String action = intent.getAction();			
			if ((ACTION_PREFIX + "action.LOAD").equals(action)) {				
				setStatus(PlaylistStatus.LOADING);				
				String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
				final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Checked after loading, so a cancel that arrives during the load turns even a
					// loaded playlist into CANCELLED_LOADING. The expander test also catches a
					// cancelled earlier EXPAND, because expander is never cleared.
					if(cancelled || (loader != null && loader.isCancelled()) ||  (this.expander != null && this.expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if(playlist != null) {
							if(playlist != null) {
								Intent outIntent = new Intent();
								outIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
								outIntent.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Stored before the broadcast so receivers can fetch it through
								// getLoadedPlaylist.
								loadedPlaylist = playlist;
								outIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
								outIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
								
								broadcastManager.sendBroadcast(outIntent);
							}
							return;
						} else {
							Intent outIntent = new Intent();
							outIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
							outIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells the receiver why: STALE, NOT_FOUND or
							// ERROR_LOADING.
							outIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
							outIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
							
							broadcastManager.sendBroadcast(outIntent);
							return;
						}
					}
				}
				
				
			} else if ((ACTION_PREFIX + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				boolean saveAfter = false;
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				Playlist playlist = null;
				Playlist source = loadedPlaylist;			
				if(source != null) {					
					final String playlistId = source.id;
					filesResId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
					
					final String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
					// A null filename also passes this test, since "".equals(null) is false, so
					// saveAfter can be true and savePlaylist then reports ERROR_SAVING.
					if(!"".equals(filename)) {
						saveAfter = intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false);
					}
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					} else if(source != null) {
						Resources res = getResources();
						if(res != null) {
							expander = new Playlist.PlaylistExpander(source.id, source.name);
							if(expander != null) {
								// Each of the four resource id extras must name a string array;
								// their default of 0 is not a valid resource id.
								final String[] trackFiles = res.getStringArray(filesResId);
								final String[] trackTitles = res.getStringArray(titlesResId);
								final String[] trackDescrs = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								
								// The expanded playlist keeps the source's metadata and takes only
								// its tracks from resources.
								expander.description = source.description;
								expander.author = source.author;
								expander.image = source.image;
								expander.album = source.album;
								
								playlist = expander.addTracks(trackFiles, trackTitles, trackDescrs, trackTypes).build();
							}
						}
					}

					// Catches a CANCEL that reached the expander while it was building.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					
					if(playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The service is given the expanded result, not the source.
						AudioService.onPlaylistExpanded(playlist);
						if(playlist != null) {
							Intent outIntent = new Intent();
							outIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
							outIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// The expanded playlist replaces the source as the loaded playlist, so
							// a later SAVE writes the expanded one.
							loadedPlaylist = playlist;
							outIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);			
							broadcastManager.sendBroadcast(outIntent);
						}
						// The save runs after the EXPANDED broadcast, so receivers see EXPANDED
						// first and later SAVED or ERROR_SAVING.
						if(saveAfter) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// EXPAND without a loaded playlist fails with no playlist id to report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			} else if ((ACTION_PREFIX + "action.SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current; if none is loaded, savePlaylist reports
				// ERROR_SAVING.
				Playlist loaded = Audioplayer_1586705886_aec1e43bfe_PlaylistManager.loadedPlaylist;
				String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
				savePlaylist(loaded, filename);
								
			} else if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	/**
	 * Null until a LOAD or EXPAND succeeds or setLoadedPlaylist is called.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any intent is handled, since every broadcast method depends on it.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so CANCEL reaches
		// the job in progress here instead of waiting behind it. The intent is still passed to
		// super and queued, where onHandleIntent ignores it.
		if(intent != null) {
			String action = intent.getAction();
			if((ACTION_PREFIX + "action.CANCEL").equals(action)) {
				cancelled = true;
				if(loader != null) loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				if(this.expander != null) this.expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		// A save in progress is left to finish when the service is destroyed; only loads that are
		// pending or running are cancelled. The expander is cancelled whatever the status.
		if(status != PlaylistStatus.SAVING) {
			if(loader != null && (loader.isPending() || loader.isRunning())) {
				 loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
		}
		if(this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		
		super.onDestroy();
	}
	/**
	 * Lets other code supply the playlist that EXPAND and SAVE will use.
	 */
	static void setLoadedPlaylist(Playlist p) {
		Audioplayer_1586705886_aec1e43bfe_PlaylistManager.loadedPlaylist = p;
	}
	/**
	 * Also used to name the preferences file that holds the status.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
