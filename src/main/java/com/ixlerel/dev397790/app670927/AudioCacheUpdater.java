/*
 * Background worker that marks one audio cache entry as downloaded in a saved cache map and
 * reports the outcome through local broadcasts. Start requests arrive in onStartCommand on the
 * main thread, which on API 26+ puts the service in the foreground and acts on CANCEL at once. The
 * superclass then queues each intent for onHandleIntent on a worker thread. That worker loads the
 * map named by the filename extra, sets the key's path, downloaded flag and DOWNLOADED status, and
 * saves the map again. The shared cancelFlag lets the main thread, or onDestroy, stop a running
 * load or save.
 */
package com.ixlerel.dev397790.app670927;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {

	/**
	 * Flag for the load or save now running on the worker thread, or null between them; the main
	 * thread cancels it on a CANCEL request or in onDestroy.
	 */
	private CancelFlag cancelFlag;
	/**
	 * Tracks whether startForeground is in effect, so onHandleIntent and onDestroy know to leave
	 * the foreground.
	 */
	private boolean foreground;
	private static String notificationChannelId = "audio_cache";
	private static int notificationId = R.id.audio_cache_save_notification;
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	public AudioCacheUpdater() {
		super("AudioCacheUpdater");
	}
	
	/**
	 * Extras are copied from the request so receivers can tell which filename, key and path the
	 * cancellation belongs to.
	 */
	private void sendCancelledBroadcast(Intent request) {
		Intent intent = new Intent();
        intent.setAction(AudioCacheService.BROADCAST_AUDIO_CACHE_UPDATE_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (request != null) {
        	intent.putExtras(request.getExtras());
        }
        broadcastManager.sendBroadcast(intent);
	}
	
	private void sendErrorBroadcast(Intent request) {
		Intent intent = new Intent();
        intent.setAction(AudioCacheService.BROADCAST_AUDIO_CACHE_UPDATE_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (request != null) {
        	intent.putExtras(request);
        }
        broadcastManager.sendBroadcast(intent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
		
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only on API 26+, and onCreate runs before onStartCommand posts a
        // notification on this channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(notificationChannelId,
					getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);
			notificationManager.createNotificationChannel(channel);
		}
	}
	
	@Override
	public void onDestroy() {
		// Stops any load or save still running on the worker thread before the service goes away.
		if (cancelFlag != null) {
			cancelFlag.cancel();
			cancelFlag = null;
		}
		if (foreground) {
			stopForeground(true);
			foreground = false;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		boolean handled = false;

		if (intent != null) {
			final String action = intent.getAction();
			if (AudioCacheService.ACTION_SET_DOWNLOADED.equals(action)) {
				final String filename = intent.getStringExtra(AudioCacheService.EXTRA_AUDIO_CACHE_FILENAME);
				// Filename, key and path are checked in that order, and the first absent or empty
				// one ends the request with an error broadcast.
				if (filename == null || filename.length() == 0) {
					sendErrorBroadcast(intent);
					handled = true;
				} else {
					final String key = intent.getStringExtra(AudioCacheService.EXTRA_KEY);
					if (key == null || key.length() == 0) {
						sendErrorBroadcast(intent);
						handled = true;
					} else {
						final String path = intent.getStringExtra(AudioCacheService.EXTRA_PATH);
						if (path == null || path.length() == 0) {
							sendErrorBroadcast(intent);
							handled = true;
						} else {
							AudioCacheMap audioCacheMap = new AudioCacheMap();
							CancelFlag cancel = cancelFlag = new CancelFlagImpl();
							try {
								audioCacheMap.load(this, filename, cancel);
								if (cancel.isCancelled()) {
			    					sendCancelledBroadcast(intent);
									handled = true;
			    					cancelFlag = null;
			    				} else {
				    				cancelFlag = null;
				    			}
							} catch (FileNotFoundException e) {
								// expected no saved file exception
							} catch (IOException e) {
								e.printStackTrace();
								sendErrorBroadcast(intent);
								handled = true;
								cancelFlag = null;
							}
							// A missing saved file is not a failure: handled stays false, so the
							// key is still written and saved. For example, filename "cache", key
							// "k" and path "/p" with no saved file yet end in an UPDATED
							// broadcast.
							if (!handled) {
								audioCacheMap.setPath(key, path);
								audioCacheMap.setDownloaded(key, true);
								audioCacheMap.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
								if (filename != null && filename.length() > 0) {
									cancel = cancelFlag = new CancelFlagImpl();
									try {
										audioCacheMap.save(this, filename, cancel);
										// A cancelled save sets handled, so no error broadcast
										// follows it.
										if (cancel.isCancelled()) {
					    					sendCancelledBroadcast(intent);
					    					handled = true;
					    				} else {
						    				cancelFlag = null;
					    					// send broadcast
											Intent savedIntent = new Intent();
											savedIntent.setAction(AudioCacheService.BROADCAST_AUDIO_CACHE_UPDATED);
											savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
											if (intent != null) {
												savedIntent.putExtras(intent.getExtras());
											}
											broadcastManager.sendBroadcast(savedIntent);
											handled = true;
						    			}
									} catch (IOException e) {
										e.printStackTrace();
									}
			    				}
							}
						}
					}
					// Covers any path that reported nothing, such as an IOException from save, so
					// each request with a filename ends in exactly one broadcast.
					if (!handled) {
						sendErrorBroadcast(intent);						
					}
				}
			} else if ("com.ixlerel.dev397790.app670927.AudioCacheUpdater.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}

		// Drops the notification once this intent finishes; the next start request puts it back.
		if (foreground) {
			foreground = false;
			stopForeground(true);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Each non-null start request promotes the service before its action is read, so a
			// CANCEL request does this briefly too.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Notification notification = new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
					.setContentTitle(getString(R.string.audio_notification_saving))
					.setContentText("")
					.setCategory(Notification.CATEGORY_SERVICE)
					.setSmallIcon(R.drawable.ic_save_white_24dp)
					.setShowWhen(false)
					.build();
				foreground = true;               
				startForeground(notificationId, notification);
			}
			
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("com.ixlerel.dev397790.app670927.AudioCacheUpdater.action.CANCEL")) {
					// This runs on the main thread while onHandleIntent may be blocked in load or
					// save, so the shared flag is how that work is stopped.
					if (cancelFlag != null) {
						cancelFlag.cancel();
					}
					stopForeground(true);
					foreground = false;
					stopSelf();
				}
			}
		}
		// The superclass queues the intent, CANCEL included, for onHandleIntent, which does
		// nothing with a CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
}
