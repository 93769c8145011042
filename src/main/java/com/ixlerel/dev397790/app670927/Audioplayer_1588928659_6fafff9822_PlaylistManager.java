/*
 * Loads, expands and saves a playlist on the IntentService worker thread, and replies to callers
 * through local broadcasts. Each step records a PlaylistStatus both in a volatile field and in a
 * private shared-preferences file, so the static isLoading, isSaving and isExpanding checks can
 * read progress through any ContextWrapper. Loading reads a file through a PlaylistLoader, rejects
 * data that is too old by timestamp, and stores the result as the static current playlist.
 * Expanding builds a new playlist from the current one plus four string-array resources and can
 * then save it. A cancel intent is caught in onStartCommand on the main thread, before it is
 * queued, and sets flags that the worker checks after its long steps.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1588928659_6fafff9822_PlaylistManager extends IntentService {
	
	/**
	 * Also passed to super, where IntentService uses it to name its worker thread.
	 */
	private static final String TAG = "Audioplayer_1588928659_6fafff9822_PlaylistManager";
	
	public Audioplayer_1588928659_6fafff9822_PlaylistManager() {
		super(TAG);
	}
	
    // PlaylistManager actions
    public static final String ACTION_PREFIX
    											= "com.ixlerel.dev397790.app670927.Audioplayer_1588928659_6fafff9822.PlaylistManager.";
    /**
     * Every action shares ACTION_PREFIX; ACTION_CANCEL does its work in onStartCommand rather than
     * in onHandleIntent.
     */
    public static final String ACTION_LOAD 		= ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND 	= ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE 		= ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL 	= ACTION_PREFIX + "action.CANCEL";

    // PlaylistManager extras
    private static final String EXTRA_PREFIX
    										= "com.ixlerel.dev397790.app670927.PlaylistManager.";
    /**
     * Extras use EXTRA_PREFIX, which is shorter than ACTION_PREFIX, so a key built from the action
     * prefix will not match these.
     */
    public static final String EXTRA_FILES_RES_ID 
    										= EXTRA_PREFIX + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID 
    										= EXTRA_PREFIX + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID 
    										= EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID
    										= EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME 	
    										= EXTRA_PREFIX + "extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID 
    										= EXTRA_PREFIX + "extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING 
    										= EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS
    										= EXTRA_PREFIX + "extra.STATUS";
    /**
     * When this extra is absent, onHandleIntent uses one day; createLoadIntent always sends 0,
     * which turns the age check off.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS 
											= EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    // PlaylistManager broadcasts (returned to caller)
    public static final String BROADCAST_PLAYLIST_SAVED     
    										= ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    /**
     * Broadcasts are built from ACTION_PREFIX, so receivers filter on these strings plus
     * CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_PLAYLIST_LOADED 	
    										= ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED 
    										= ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED 	
    										= ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR
    										= ACTION_PREFIX + "broadcast.ERROR";
    
    /**
     * Drops the trailing dot from the action prefix, so the status is kept in a preferences
     * file named after the package-style prefix.
     */
    private static final String SHARED_PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
    /**
     * The stored value is the enum constant's name(), and readStatus turns it back with valueOf.
     */
    private static final String KEY_STATUS = "STATUS";

	/**
	 * Volatile because the worker thread writes it while onDestroy and the broadcast helpers read
	 * it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread in onStartCommand and read by the worker in onHandleIntent.
     */
    private volatile boolean cancelled;
    
    /**
     * Static, so it outlives a single service instance; LOAD and EXPAND replace it, and EXPAND and
     * SAVE read it.
     */
    private static Playlist currentPlaylist;
	
	/**
	 * Assigned in onCreate, which runs before any intent reaches onHandleIntent.
	 */
	private LocalBroadcastManager broadcastManager;
	
    /**
     * Holds the loader for both loading and saving, so onStartCommand and onDestroy can mark it
     * CANCELLED from the main thread.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;
    
	/**
     * Creates an intent that asks this service to load the playlist stored in the given file.
     */
    static Intent createLoadIntent(Context context, 
                                   String filename)
    {
        // Explicit intent: it carries the LOAD action, no data URI, and this class as the target
        // component.
        final Intent intent = new Intent(
        			Audioplayer_1588928659_6fafff9822_PlaylistManager.ACTION_LOAD,
        		null,
                context,
                Audioplayer_1588928659_6fafff9822_PlaylistManager.class
        );
        
        intent.putExtra(Audioplayer_1588928659_6fafff9822_PlaylistManager.EXTRA_FILENAME, filename);
        
        // a max age of 0 disables the staleness check
        intent.putExtra(Audioplayer_1588928659_6fafff9822_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }
    
    /**
     * Returns null on cancel, failure, staleness, a missing file or an IO error; the status is set
     * in every case except cancel.
     */
    private Playlist loadPlaylist(final String filename,
    									long maxAgeMillisecs) {
        
        // Stays null on every early exit, and the caller reads null as "not loaded".
        Playlist playlist = null;
        
    	loadTask = new Playlist.PlaylistLoader();
    	if (loadTask == null) {
    		return playlist;
    	}
    	try {
            // Taken before the load. The age check therefore compares the request start time with
            // the timestamp the loader reports.
            final long timestampFetched = System.currentTimeMillis();
            
            // load must finish before read. The cancel and fail checks below look at the state
            // that load leaves behind.
            loadTask.load(this, filename);
            
            // A cancelled load returns null and sets no status here; onHandleIntent then records
            // CANCELLED_LOADING.
            if (loadTask.isCancelled()
            		|| loadTask.hasFailed()
            )
            {
            	if (loadTask.hasFailed()) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            	}
            	return playlist;
            }
            
            // Check if playlist is still valid and up to date
        	// A max age of zero or less disables the check.
        	if ( 	maxAgeMillisecs > 0
        			&&
        			(
        					(timestampFetched - loadTask.timestamp) < 0
        					||
        					(timestampFetched - loadTask.timestamp) > maxAgeMillisecs
        			)
        	)
        	{
        		// Example: if maxAgeMillisecs is 86,400,000 and the loaded timestamp is 90,000,000
        		// ms before the start, the difference is larger than the limit, so the playlist
        		// counts as STALE. A negative difference, meaning a timestamp in the future, is
        		// treated as stale too.
        		setStatus(PlaylistStatus.STALE);
            	return playlist;
            }
        	
            // Reached only after a successful load that passed the age check.
            playlist = loadTask.read(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService gets the playlist here. currentPlaylist is set later, in
            // onHandleIntent, after this method returns.
            AudioService.onPlaylistLoaded(playlist);
        } catch (FileNotFoundException e) {
        	// This catch must come before the IOException catch, because FileNotFoundException is
        	// a subclass of IOException.
        	setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
        	setStatus(PlaylistStatus.ERROR_LOADING);
        }
    	
    	return playlist;
    }
    
    public static String getActionPrefix() {
    	return ACTION_PREFIX;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }
    
    private void savePlaylist(final Playlist playlist,
    							final String filename) {
    	
    	// Stays false if playlist is null, if filename is null or empty, or if write throws; each
    	// of these ends in ERROR_SAVING plus an error broadcast.
    	boolean saved = false;
    	
    	if (playlist != null
    			&& filename != null
    			&& !"".equals(filename)
    	)
    	{
        	setStatus(PlaylistStatus.SAVING);
        	// The write goes through a loader built around the playlist. Storing it in loadTask
        	// lets cancel see it, while onDestroy leaves it alone as long as status is SAVING.
        	loadTask = new Playlist.PlaylistLoader(playlist);
        	if (loadTask == null) {
        		return;
        	}
        	try {
            	loadTask.write(this,
            					filename);
            	// SAVED is committed before the broadcast, so a receiver that calls the static
            	// checks sees it.
            	setStatus(PlaylistStatus.SAVED);
            	
            	broadcastPlaylistSaved(filename);
            	
            	saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
    	}

    	if (!saved) {
    		// broadcastError reads the status field, so listeners receive ERROR_SAVING.
    		setStatus(PlaylistStatus.ERROR_SAVING);
	    	broadcastError(filename, null);
    	}
	}
	
	/**
	 * The field feeds this instance's broadcasts and onDestroy. The preferences copy feeds the
	 * static queries, which have no instance to ask.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		saveStatus(KEY_STATUS, status);
	}
	
	/**
	 * Reads the persisted status, so the result reflects the last status written, even after the
	 * service has stopped.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = readStatus(contextWrapper);
		
		return status == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * EXPANDING counts as loading too.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = readStatus(contextWrapper);
		
		// EXPANDING also counts as loading, so callers see one busy state while an expansion runs.
		if (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING
		)
		{
			return true;
		}
		
		return false;
	}
	
	static boolean isSaving(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = readStatus(contextWrapper);
		
		// EXPANDING also counts as saving, because an expansion can end with a save.
		if (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING
		)
		{
			return true;
		}
		
		return false;
	}
	
	private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		
		// UNKNOWN is returned when no status has been stored yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPreferences =
    			contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		
		
		if (sharedPreferences != null
				&&
				sharedPreferences.contains(KEY_STATUS)
		)
		{
			String statusString = sharedPreferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			// saveStatus stores name(), so valueOf maps the string back to the same constant.
			status = PlaylistStatus.valueOf(statusString);
		}
		
		return status;
	}
	
	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences sharedPreferences =
    			getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		
		if (sharedPreferences == null) {
			return;
		}
		SharedPreferences.Editor editor =
				sharedPreferences.edit();
		
		if (editor == null) {
			return;
		}
			
		editor.putString(key, value.name());
		
		// commit writes synchronously, so the status is on disk before the caller goes on to
		// broadcast.
		editor.commit();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Needed before any broadcast, because every reply goes through this local manager.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
    @Override
    public void onDestroy() {
        // Runs on the main thread. It cancels a pending or running load, but not while status is
        // SAVING, so a write in progress is not interrupted.
        if (       status != PlaylistStatus.SAVING
        		&&
        		loadTask != null
        		&&
        			(
        				loadTask.isPending()
        				||
        				loadTask.isRunning()
        			)
        )
        {
        	loadTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
        }
        
        if (       expandTask != null
        		&&
        			(
        				expandTask.isPending()
        				||
        				expandTask.isRunning()
        			)
        )
        {
        	// The same cancellation applies to an expansion that is pending or running.
        	expandTask.cancel();
        }
        
    	super.onDestroy();
    }

	private void broadcastError(String filename,
								String playlistId)
	{
		Intent intent = new Intent();
    	intent.setAction(BROADCAST_ERROR);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	// The status name tells the listener which step failed and why.
    	intent.putExtra(EXTRA_STATUS, status.name());
    	if (filename != null) {
    		intent.putExtra(EXTRA_FILENAME, filename);
    	}
    	if (playlistId != null) {
    		intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    	}
    	
    	broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
    	intent.setAction(BROADCAST_PLAYLIST_SAVED);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	
    	broadcastManager.sendBroadcast(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// A null intent is ignored and sets no status.
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            
        	// LOADING is committed first, so isLoading returns true during the whole read.
        	setStatus(PlaylistStatus.LOADING);
        	
        	final String filename	
        			= intent.getStringExtra(EXTRA_FILENAME);

        	final long maxAgeMillisecs	
    				= intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
        	
			// A missing or empty filename fails at once, before any loader is created.
			if (filename == null
					|| "".equals(filename)
			)
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				
				// Broadcast error message as a reply of this service to notify any listeners (e.g. activities)
				broadcastError(filename, null);
				
				return;
			}

        	Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            
            // Checked after the load, because a cancel can arrive while it runs. expandTask may
            // still be left over from an earlier expand in this instance.
            if (cancelled
            		|| (loadTask != null && loadTask.isCancelled())
            		|| (expandTask != null && expandTask.isCancelled())
            )
            {
            	setStatus(PlaylistStatus.CANCELLED_LOADING);
            	
            	// Broadcast error message as a reply of this service to notify any listeners (e.g. activities)
            	broadcastError(filename, null);
            	
            	return;
            }

            if (playlist != null) {
            	if (playlist != null) {
	            	Intent replyIntent = new Intent();
	            	replyIntent.setAction(BROADCAST_PLAYLIST_LOADED);
	            	replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
	            	// The current playlist is replaced before the broadcast, so receivers calling
	            	// getCurrentPlaylist get the new one.
	            	setCurrentPlaylist(playlist);
	            	replyIntent.putExtra(EXTRA_FILENAME, filename);
	            	replyIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	            	broadcastManager.sendBroadcast(replyIntent);
            	}
            } else {
            	Intent replyIntent = new Intent();
            	replyIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            	replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
            	// Here status is STALE, NOT_FOUND or ERROR_LOADING, as set by loadPlaylist.
            	replyIntent.putExtra(EXTRA_STATUS, status.name());
            	replyIntent.putExtra(EXTRA_FILENAME, filename);
            	broadcastManager.sendBroadcast(replyIntent);
            }
        }
        else if (ACTION_EXPAND.equals(action)) {
        	
        	setStatus(PlaylistStatus.EXPANDING);
        	
        	// Takes a local copy of the static field, so the rest of this branch works on one
        	// playlist even if another call replaces it.
        	Playlist srcPlaylist		= currentPlaylist;
        	String playlistId = null;
        	Playlist newPlaylist = null;
        	
        	if (srcPlaylist == null) {
        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        	// Broadcast error message as a reply of this service to notify any listeners (e.g. activities)
	        	broadcastError(null, null);
        		return;
        	} else {
        		playlistId = srcPlaylist.id;
        	}

        	// Each resource ID defaults to 0 when missing. 0 is not a valid resource ID, so all
        	// four arrays need to be supplied.
        	final int filesResId	
					= intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        	
        	final int titlesResId	
					= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            
        	final int descriptionsResId	
            		= intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        	
        	final int trackTypesResId	
            		= intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        	
        	final String filename	
    				= intent.getStringExtra(EXTRA_FILENAME);

        	// Saving needs the flag and a filename that is not empty. A null filename passes this
        	// test, but savePlaylist then reports ERROR_SAVING.
        	final boolean saveAfterExpanding
            		= !"".equals(filename)
        					&&
        					intent
        					.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

        	if (cancelled) {
        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        		
        		// Broadcast error message as a reply of this service to notify any listeners (e.g. activities)
        		broadcastError(null, srcPlaylist.id);
        		
        		return;
        	} else if (srcPlaylist != null) {
            	Resources resources = getResources();
            	if (resources != null) {
            		expandTask
            				= new Playlist.PlaylistExpander(srcPlaylist.id, srcPlaylist.name);
            		if (expandTask != null) {
            			String[] files 	= resources
                    			.getStringArray(filesResId);
            			
            			String[] titles 	= resources
                    			.getStringArray(titlesResId);
            			
            			String[] descriptions	= resources
                    			.getStringArray(descriptionsResId);
            			
            			String[] trackTypes	= resources
                    			.getStringArray(trackTypesResId);
            			
            			expandTask.title 		= srcPlaylist.title;
            			expandTask.image	= srcPlaylist.image;
            			expandTask.description		= srcPlaylist.description;
            			expandTask.category	= srcPlaylist.category;
                    	
            			// The four arrays go to addTracks in matching order, and build returns a
            			// new playlist; the source is left untouched.
            			newPlaylist 
	    					= expandTask.addTracks(
	    						files,
	    						titles, 
	    						descriptions, 
	    						trackTypes)
	    					.build();
            		}
            	}
    		}
    		
    		// Catches a cancel that arrived from onStartCommand while the tracks were being added.
    		if (expandTask != null && expandTask.isCancelled()) {
            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            	
            	// Broadcast error message as a reply of this service to notify any listeners (e.g. activities)
            	broadcastError(null, playlistId);
            	
            	return;
            }
        	
        	// newPlaylist stays null if there were no resources, and that path ends in
        	// ERROR_EXPANDING.
        	if (newPlaylist != null) {
        		setStatus(PlaylistStatus.EXPANDED);
                // AudioService is notified with the new playlist, not with the source one.
                AudioService.onPlaylistExpanded(newPlaylist);
            	if (newPlaylist != null) {
	            	Intent replyIntent = new Intent();
	            	replyIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	            	replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
	            	// The expanded playlist becomes current before the broadcast, so the save
	            	// below and any later SAVE use it.
	            	setCurrentPlaylist(newPlaylist);
	            	replyIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
	            	broadcastManager.sendBroadcast(replyIntent);
            	}

            } else {
            	setStatus(PlaylistStatus.ERROR_EXPANDING);
            	
            	// Broadcast error message as a reply of this service to notify any listeners (e.g. activities)
            	broadcastError(null, playlistId);
            	
            	return;
            }

        	// The status moves on from EXPANDED to SAVING and then to SAVED or ERROR_SAVING, each
        	// with its own broadcast.
        	if (saveAfterExpanding) {
        		savePlaylist(newPlaylist, filename);
            }
        }
        else if (ACTION_SAVE.equals(action)) {
        	
        	setStatus(PlaylistStatus.SAVING);
        	
        	final String filename	
    					= intent
        						.getStringExtra(EXTRA_FILENAME);
        	
        	// SAVE always writes the current playlist; if none has been loaded or expanded, the
        	// save fails with ERROR_SAVING.
        	Playlist playlist
        			= currentPlaylist;
        	
        	savePlaylist(playlist, filename);
    	}
        else if (ACTION_CANCEL.equals(action)) {
        	// cancellation(aka. Stop service) is already done in onStartCommand()
        }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Runs on the main thread as soon as the intent arrives, so a cancel takes effect while
		// the worker is still busy with an earlier intent.
		if (intent != null
				&&
				ACTION_CANCEL.equals(intent.getAction())
		)
		{
			// The cancelled flag is not cleared anywhere in this class, so later LOADs in the same
			// instance also end in CANCELLED_LOADING.
			cancelled = true;
			
			if (loadTask != null) {
				loadTask.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
			}
			
			if (expandTask != null) {
				expandTask.cancel();
			}
			
			// stopSelf leads to onDestroy, which again cancels any task that is still pending or
			// running.
			stopSelf();
		}
		// super still queues the cancel intent for the worker, where onHandleIntent does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
