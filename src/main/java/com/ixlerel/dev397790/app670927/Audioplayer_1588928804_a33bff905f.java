/*
 * Shows a playlist of audio tracks in a list with a play bar, and drives playback through a bound
 * audio service and download state through a bound cache service. onStart binds both services and
 * registers local broadcast receivers; onStop saves an expandable playlist, unbinds and
 * unregisters. The playlist is either built at once from resource arrays or loaded and expanded by
 * a separate playlist manager service, whose broadcasts hand the result back to be synced into the
 * audio service and shown. Shuffle and repeat modes are stored in shared preferences and mirrored
 * into both the activity's and the service's playlist. Set-as-sound actions pass a write-settings
 * check, then a storage permission check, carried across callbacks by pendingRequestCode and
 * pendingTrackIndex, while track info goes through managed dialog 3 (lookup in progress) and
 * dialog 2 (result).
 */
package com.ixlerel.dev397790.app670927;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.text.format.DateUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Registered as the click listener for each play-bar control and handed to the PlaylistAdapter as
 * both track click and track menu listener, so row taps arrive in onTrackClick and row context
 * menus in onCreateTrackMenu and onContextItemSelected.
 */
public class Audioplayer_1588928804_a33bff905f extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.TrackClickListener, PlaylistAdapter.TrackMenuListener
{
	/**
	 * Set only by onToolbarSwatchReady for a non-white swatch, and used there as the play bar
	 * background.
	 */
	private int toolbarColor;
	/**
	 * True from onServiceConnected until onServiceDisconnected or onStop; playTrack binds again
	 * while it is false.
	 */
	private boolean serviceBound = false;
	/**
	 * Marks a bind call already made, so onStart does not issue a second bindService while the
	 * first connection is still pending; onStop clears it together with serviceBound.
	 */
	private boolean bindRequested = false;
	private LocalBroadcastManager localBroadcastManager;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Action code (1 ringtone, 2 notification sound, 3 alarm) waiting on a permission dialog or
	 * the system write-settings screen, or -1 when nothing waits. It doubles as the runtime
	 * permission request code so onRequestPermissionsResult can map the answer back.
	 */
	private int pendingRequestCode = -1;
	/**
	 * Playlist index the pending action applies to, or -1; every assignment in this class sets or
	 * clears it together with pendingRequestCode.
	 */
	private int pendingTrackIndex = -1;

	/**
	 * Builds "Title (Album, Artist, Year)" from whichever parts are present. For example, title
	 * "Song" with artist "Band" and year "2001" gives "Song (Band, 2001)". A shareable uri is
	 * added after a space. The result is wrapped in listening_to unless it is empty.
	 */
	private String buildNowPlayingText(final AudioItem audioItem) {
		String textToShare = "";
		if (audioItem != null) {
			if (audioItem.title != null && audioItem.title.length() > 0) {
				final String title = audioItem.title;
				final String album = audioItem.album;
				final String artist = audioItem.artist;
				final String year = audioItem.year;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				// With a title but no album, artist or year, the bare title is used and no
				// parentheses appear.
				if (hasAlbum || hasArtist || hasYear) {
					String extra = (new StringBuilder(title)).append(" (").toString();
					// The branch chain fixes the order album, artist, year and puts ", " only
					// before a part that follows another; for example artist "Band" alone gives
					// "Song (Band)".
					if (hasAlbum) {
						extra = extra + album;
						if (hasArtist)
							extra = extra + (new StringBuilder(", ")).append(artist).toString();
						if (hasYear)
							extra = extra + (new StringBuilder(", ")).append(year).toString();
					} else if (hasArtist) {
						extra = extra + artist;
						if (hasYear)
							extra = extra + (new StringBuilder(", ")).append(year).toString();
					} else if (hasYear) {
						extra = extra + year;
					}
					textToShare = (new StringBuilder(extra)).append(")").toString();
				} else {
					textToShare = title;
				}
				if (audioItem.isDownloadable())
					textToShare = (textToShare.length() <= 0 ? textToShare : (new StringBuilder(textToShare)).append(" ").toString()) + audioItem.uri;
			} else if (audioItem.uri != null && audioItem.uri.length() > 0) {
				// With no title the uri alone is shared, even if album, artist or year are set.
				textToShare = audioItem.uri;
			}
		}
		if (textToShare.length() > 0)
			textToShare = getString(R.string.listening_to, textToShare);
		return textToShare;
	}

	/**
	 * Runs the chosen set-as action once storage write access is granted. The action and index are
	 * stored first because the rationale dialog, the permission result callback and
	 * onActivityResult read them later from the fields rather than from these parameters.
	 */
	private void requestStoragePermissionThenSet(final int action, final int trackIndex) {
		pendingRequestCode = action;
		pendingTrackIndex = trackIndex;
		// A result other than PERMISSION_GRANTED means storage write access has not been granted
		// yet.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// When the system says an explanation is due, a confirm dialog comes first, and only
			// its OK button sends the actual permission request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				final String text = getString(R.string.file_save_permission_request);
				final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(final DialogInterface dialogInterface, final int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// pendingRequestCode is read here rather than the action parameter
								// because this listener runs later; the code comes back in
								// onRequestPermissionsResult.
								ActivityCompat.requestPermissions(Audioplayer_1588928804_a33bff905f.this, new String[]{
										Manifest.permission.WRITE_EXTERNAL_STORAGE
								}, pendingRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				};
				final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(final DialogInterface dialogInterface) {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				};
				showConfirmDialog(text, onClickListener, onCancelListener);
			} else {
				// The action code doubles as the request code, so case 1, 2 or 3 in
				// onRequestPermissionsResult picks the matching sound type.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, action);
			}
		} else {
			// Access is already granted, so the action runs at once. An action other than 1, 2 or
			// 3 runs nothing and only clears the pending state below.
			switch (action) {
				case 1:
					setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setAsRingtoneOrSound(trackIndex, RingtoneManager.TYPE_ALARM);
					break;
			}
			// Clearing here ends the request, so a later onActivityResult with code 50 sees -1 and
			// does not run the action a second time.
			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * Shows the result of a track info lookup. It drops currentTask and pendingTrack at once, so
	 * the progress dialog's cancel handler and onSaveInstanceState no longer treat a lookup as
	 * running, then posts the dialog work to handler so it runs on the thread the activity was
	 * created on, whatever thread calls this.
	 */
	void showTrackInfoFor(final AudioItem audioItem, final DownloadResult downloadResult) {
		currentTask = null;
		pendingTrack = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public final void run() {
					// Removing dialog 3 rather than only dismissing it makes the next
					// showDialog(3) build a fresh progress dialog through onCreateDialog.
					removeDialog(3);
					String connectionStatus = "";
					// empty() is compared by identity. Only a real lookup result adds the listener
					// and bitrate lines to the dialog.
					if (downloadResult != null && downloadResult != DownloadResult.empty()) {
						final String newline = System.getProperty("line.separator");
						// A non-empty song title from the stream goes below the track title after
						// a blank line, e.g. "Radio One", an empty line, then "Current Song".
						if (downloadResult.getSongTitle().length() > 0) {
							trackInfoTitle = (new StringBuilder(audioItem.title)).append(newline).append(newline).append(downloadResult.getSongTitle()).toString();
						} else {
							trackInfoTitle = audioItem.title;
						}
						// The status line reads online for any non-zero value; listener counts and
						// bitrate follow on separate lines, each formatted by its own string
						// resource.
						connectionStatus = getString(downloadResult.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
						connectionStatus = (new StringBuilder(connectionStatus)).append(newline).append(getString(R.string.metadata_current_listeners, downloadResult.currentListeners, downloadResult.uniqueListeners)).toString();
						connectionStatus = (new StringBuilder(connectionStatus)).append(newline).append(getString(R.string.metadata_peak_listeners, downloadResult.peakListeners)).toString();
						connectionStatus = (new StringBuilder(connectionStatus)).append(newline).append(getString(R.string.metadata_max_listeners, downloadResult.maxListeners)).toString();
						connectionStatus = (new StringBuilder(connectionStatus)).append(newline).append(getString(R.string.metadata_bitrate, downloadResult.bitrate)).toString();
					} else {
						trackInfoTitle = audioItem.title;
					}
					trackInfoShoutcast = connectionStatus;
					// Artist, album and year are blanked here, so onPrepareDialog hides those
					// three rows for this result.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = audioItem.description;
					// The dialog opens scrolled to the top; onPrepareDialog scrolls the
					// description to this value.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					// onPrepareDialog(2) fills the dialog from the fields set above, so they must
					// all be assigned before this call.
					showDialog(2);
					// Recording the uri makes isNewHtml false for it, so asking again for the same
					// stream's info skips the network lookup and shows the dialog without
					// metadata.
					lastBadHtml = audioItem.uri;
				}
			});
		}
	}

	/**
	 * SEQUENTIAL draws the plain shuffle icon in offColor, SHUFFLE keeps the current icon and
	 * tints it onColor, and the default branch treats any other mode like SEQUENTIAL.
	 */
	private void updateShuffleIndicator(final Playlist.ShuffleMode shuffleMode) {
		ImageButton imageButton = findViewById(R.id.indicator_shuffle);
		if (imageButton != null) {
			int currentColor;
			switch (shuffleMode) {
				case SEQUENTIAL:
					imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					currentColor = offColor;
					break;
				case SHUFFLE:
					currentColor = onColor;
					break;
				default:
					imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					imageButton.setColorFilter(offColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			imageButton.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Applies a shuffle mode to the activity's playlist, to the service's playlist if there is
	 * one, to the indicator and to the stored preference, then shows the optional message.
	 * Entering SHUFFLE reshuffles the activity's playlist on every call.
	 */
	private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, final String message) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioServicePlaylist = null;
		if (audioService != null)
			audioServicePlaylist = audioService.getPlaylist();
		if (audioServicePlaylist != null) {
			audioServicePlaylist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				if (playlist != null) {
					// The service's playlist is reshuffled only when hasSameTracks reports a
					// difference from the activity's playlist, or when the activity has no
					// playlist.
					if (!audioServicePlaylist.hasSameTracks(playlist))
						audioServicePlaylist.shuffle();
				} else {
					audioServicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		// getShuffleMode reads this stored value first, so onClick's toggle and
		// onPrepareOptionsMenu's check marks follow this write; commit stores it synchronously
		// before the toast.
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * ONE_TRACK swaps in the repeat-one icon while OFF and ALL_TRACKS use the plain repeat icon.
	 * OFF and unknown modes end tinted offColor, ONE_TRACK and ALL_TRACKS end tinted onColor by
	 * the filter set after the switch.
	 */
	private void updateRepeatIndicator(final Playlist.RepeatMode repeatMode) {
		ImageView imageView = findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			int currentColor;
			switch (repeatMode) {
				case OFF:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					currentColor = offColor;
					break;
				case ONE_TRACK:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					currentColor = onColor;
					break;
				case ALL_TRACKS:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageView.setColorFilter(DisplayUtils.resolveColor(this, R.attr.colorPrimary));
					currentColor = onColor;
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					imageView.setColorFilter(offColor, PorterDuff.Mode.SRC_IN);
					return;
			}
			imageView.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Pushes the repeat mode to the service and the activity's playlist, redraws the indicator and
	 * persists it under REPEAT_MODE, which getRepeatMode reads back first; a null or empty message
	 * shows no toast.
	 */
	private void setRepeatMode(final Playlist.RepeatMode repeatMode, final String message) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.repeatMode = repeatMode;
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Both buttons share one click listener, which tells them apart by the which value; dismissing
	 * with back or a touch outside goes to the cancel listener instead.
	 */
	private void showConfirmDialog(final String message, final DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener) {
		(new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
	}

	/**
	 * Uri of the last stream whose info dialog was shown. It is saved and restored under the key
	 * "LastBad7Html", so onCreate and onSaveInstanceState must keep that exact key.
	 */
	volatile String lastBadHtml;

	/**
	 * True for any non-null uri other than the remembered one; null gives false, which skips the
	 * lookup.
	 */
	private boolean isNewHtml(final String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * False when the cache service is not bound or the name is null or empty; otherwise checks the
	 * file at the path the cache service builds for that name.
	 */
	private boolean cachedFileExists(final String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getFilePath(fileName)).exists();
	}

	/**
	 * Asks the user to allow modifying system settings before a set-as action. OK opens the system
	 * screen for this package, and onActivityResult resumes with the stored code and index; cancel
	 * or back forgets them.
	 */
	private void requestWriteSettingsPermission(final int requestCode, final int trackIndex) {
		pendingRequestCode = requestCode;
		pendingTrackIndex = trackIndex;
		String text = getString(R.string.write_settings_permission_request);
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(final DialogInterface dialogInterface, final int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev397790.app670927"));
						// Request code 50 is the one onActivityResult matches to resume the
						// pending action.
						startActivityForResult(intent, 50);
						return;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
						return;
				}
			}
		};
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(final DialogInterface dialogInterface) {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		};
		showConfirmDialog(text, onClickListener, onCancelListener);
	}

	/**
	 * One Toast is created lazily and reused, so showToast updates and reshows it rather than
	 * stacking new toasts.
	 */
	private Toast toast = null;

	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * The view is looked up on first use and cached; if the lookup finds nothing the text is
	 * simply not set.
	 */
	private void setTotalTimeText(final String totalTime) {
		if (totalTimeView == null)
			totalTimeView = findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(totalTime);
	}

	/**
	 * onColor tints the active play-bar controls and text, offColor the shuffle and repeat
	 * indicators when off; both start equal until applyThemeColors replaces them.
	 */
	private int onColor = 0xDFFFFFFF;
	private int offColor = 0xDFFFFFFF;

	/**
	 * White means no color was given. The text color of the toolbar theme is used then, and if
	 * that theme is not found, onColor keeps its previous value.
	 */
	private void applyThemeColors(int themeColor) {
		if (themeColor == Color.WHITE) {
			final int themeId = DisplayUtils.resolveResourceId(this, R.attr.toolbar_theme);
			if (themeId != 0) {
				themeColor = DisplayUtils.getTextColor(DisplayUtils.resolveTheme(this, themeId));
				onColor = themeColor;
			}
		} else {
			onColor = themeColor;
		}
		// offColor becomes the toolbar theme's inactive color derived from onColor; with no
		// toolbar theme it stays equal to onColor.
		int playbarIndicatorColor = onColor;
		final int themeId1 = DisplayUtils.resolveResourceId(this, R.attr.toolbar_theme);
		if (themeId1 != 0) {
			playbarIndicatorColor = DisplayUtils.getInactiveColor(DisplayUtils.resolveTheme(this, themeId1), onColor);
		}
		offColor = playbarIndicatorColor;
		// Each view is optional; a layout without one of these ids just skips that view.
		final ImageView playButton = findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(onColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView pauseButton = findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(onColor, PorterDuff.Mode.SRC_IN);
		}
		final TextView trackTitleView = findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setTextColor(onColor);
		}
		final TextView currentTimeView = findViewById(R.id.time_current);
		if (currentTimeView != null) {
			currentTimeView.setTextColor(onColor);
		}
		final ImageView previousButton = findViewById(R.id.prev);
		if (previousButton != null) {
			previousButton.setColorFilter(onColor, PorterDuff.Mode.SRC_IN);
		}

		final ImageView nextButton = findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setColorFilter(onColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView shuffleView = findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			shuffleView.setColorFilter(offColor, PorterDuff.Mode.SRC_IN);
		}
		final ImageView repeatView = findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			repeatView.setColorFilter(offColor, PorterDuff.Mode.SRC_IN);
		}
		final TextView totalTimeView = findViewById(R.id.time_total);
		if (totalTimeView != null) {
			totalTimeView.setTextColor(onColor);
		}
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for a ringtone, that hasPhoneService is true; the first
	 * failing check shows a toast and stops. Otherwise SetRingtoneService gets the item, the
	 * playlist folder and the type, and replies through the broadcasts onStart registers
	 * SetRingtoneReceiver for.
	 */
	private void setAsRingtoneOrSound(final int trackIndex, final int ringtoneType) {
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				}
				if (audioItem != null) {
					// Live streams are refused for every sound type, with the type's display name
					// in the message.
					if (audioItem.type.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
						return;
					}
					// Devices without telephony cannot set a ringtone.
					if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.ixlerel.dev397790.app670927.SetRingtoneService.AUDIO_ITEM", audioItem);
					intent.putExtra("com.ixlerel.dev397790.app670927.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					intent.putExtra("com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(intent);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * These gate both which set-as entries onCreateTrackMenu adds and whether
	 * onContextItemSelected acts on them.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;

	/**
	 * Looked up lazily by setCurrentTimeText; stopTimeBlink and the blink task only act once it
	 * has been found.
	 */
	private TextView currentTimeView;

	private void setCurrentTimeText(final String currentTime) {
		if (currentTimeView == null)
			currentTimeView = findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(currentTime);
	}

	/**
	 * Starts playback of one row. The index marks the activity's playlist, and the item is read
	 * through the adapter, so the index must be a row position. Nothing is sent when the adapter
	 * has no item there or audioService is null.
	 */
	private void playTrack(final int trackIndex) {
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);

		PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
		AudioItem audioItem = null;
		if (adapter != null)
			audioItem = adapter.getItem(trackIndex);

		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			// The service drops the track it would start once a requested playlist is loaded, so
			// the chosen track plays rather than that one.
			audioService.startIndex = 0;
			audioService.setRestoreState(false);
			// The play command goes through startService, which keeps the service running on its
			// own, rather than only through the binding.
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.ixlerel.dev397790.app670927.extra.TRACK_INDEX", trackIndex);
			startService(serviceIntent);
			// Clearing the cached view makes updateControls take the title from the service again,
			// since it refreshes the title whenever trackTitleView is null.
			trackTitleView = null;

			// An unbound activity binds using the same play intent and onServiceConnected then
			// calls updateControls; a bound one refreshes the controls right away.
			if (!serviceBound) {
				bindRequested = true;
				bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateControls();
			}
		}
	}

	/**
	 * Builds "audio_event" from the lowercased word "Audio".
	 */
	private static String getAnalyticsEventName() {
		return (new StringBuilder()).append("Audio".toLowerCase()).append("_event").toString();
	}

	/**
	 * Maps a RingtoneManager type to the display name used in the refusal toasts. Every caller in
	 * this class passes one of the three handled constants; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int ringtoneType) {
		String string;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				string = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				string = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				string = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException((new StringBuilder("Invalid type: ")).append(ringtoneType).toString());
		}
		return string;
	}

	/**
	 * Text last written to the title view, kept so it survives recreation through the bundle and
	 * so updateControls and the receiver can compare it with the no_track string.
	 */
	private String statusText;

	private void setTrackTitle(final String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null)
			trackTitleView = findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(trackTitle);
	}

	/**
	 * Rebuilds the playlist from the resource arrays through the playlist manager. A playlist
	 * built only from the name, id and current modes is stored as the manager's loaded playlist,
	 * then the EXPAND request names the resource arrays and asks for the result to be saved to the
	 * JSON file. The answer arrives as a PLAYLIST_EXPANDED broadcast, whose handling hides the
	 * refresh progress shown here.
	 */
	private void loadPlaylistFromFiles() {
		Intent intent = new Intent("com.ixlerel.dev397790.app670927.Audioplayer_1588928804_a33bff905f.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1588928804_a33bff905f_PlaylistManager.class);
		Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
		playlistBuilder.name = "Audioplayer_1588928804_a33bff905f/playlist_11";
		playlistBuilder.type = Playlist.PlaylistType.AUTOMATIC;
		playlistBuilder.shuffleMode = getShuffleMode();
		playlistBuilder.repeatMode = getRepeatMode();
		playlistBuilder.id = getClass().getName();
		Audioplayer_1588928804_a33bff905f_PlaylistManager.setLoadedPlaylist(playlistBuilder.build());
		intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1588928804_a33bff905f_track_files);
		intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1588928804_a33bff905f_track_titles);
		intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1588928804_a33bff905f_track_descriptions);
		intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1588928804_a33bff905f_track_types);
		intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME", "Audioplayer_1588928804_a33bff905f_playlist.json");
		intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshAction();
	}

	/**
	 * Binds the current playlist to the list, creating the adapter on first use, and scrolls to
	 * the saved row. Pending auto-play is handled next; with no playlist or no service yet, both
	 * auto-play flags stay set so onServiceConnected can act on them instead.
	 */
	private void refreshPlaylistView() {
		if (recycler == null) {
			return;
		}
		if (recycler.getAdapter() == null) {
			recycler.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1588928804_a33bff905f));
		} else {
			PlaylistAdapter playlistAdapter = (PlaylistAdapter) recycler.getAdapter();
			if (playlistAdapter != null) {
				playlistAdapter.setPlaylist(playlist);
			}
		}
		restoreListScrollPosition();

		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean sameAsAudioServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !sameAsAudioServicePlaylist)) {
					playTrack(autoPlayTrack);
				}
				// The explicit track is consumed even when playback was not allowed to start; the
				// fall-through below also clears autoPlayPending.
				autoPlayTrack = -1;
			} else if (autoPlayPending) {
				boolean sameAsAudioServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !sameAsAudioServicePlaylist)) {
					playTrack(0);
				}
			} else {
				// Neither auto-play flag is set, so there is nothing to clear.
				return;
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Cached after the first lookup; onCreate attaches this activity as the click listener of
	 * both.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;

	private void updatePlayPauseButtons(final boolean isPlaying) {
		// The pause button is shown only while playing, and only when the service holds this
		// activity's playlist.
		boolean showPause = isPlaying && isCurrentPlaylistPlaying();
		// With showPause false the play button shows and pause hides, e.g. while paused or while
		// the service holds another playlist.
		if (playButton == null)
			playButton = findViewById(R.id.play);
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton = findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reconciles each playlist row's cache record on a background thread and reports whether
	 * anything changed. Without the audio service only the pinned and downloaded checks run; with
	 * it, queued downloads may start and the playing, streaming or paused mark moves to the
	 * service's active track.
	 */
	final class CacheRefreshTask extends AsyncTask {

		Audioplayer_1588928804_a33bff905f activity;

		@Override
		protected final Object doInBackground(final Object[] params) {
			// The playlist is checked for null once here; the loops below re-read
			// activity.playlist for each access.
			Playlist playlist = activity.playlist;
			boolean modified = false;
			if (playlist != null && activity.audioCacheService != null) {
				boolean storageAvailable = StorageUtils.isStorageAvailable();
				boolean downloadAllowed = StorageUtils.isAutoDownloadEnabled();
				if (activity.audioService != null) {
					boolean activeTrackInList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					// When the service holds another playlist a placeholder item stands in, and
					// isEqualTrack is computed against it.
					AudioItem activeTrack = activeTrackInList ? activity.audioService.getCurrentItem() : AudioItem.empty();
					int count = activity.playlist.size();
					modified = false;
					// The loop checks isCancelled each step, so a newer refreshCache call stops
					// this pass early.
					for (int j = 0; j < count && !isCancelled(); j++) {
						AudioItem audioItem = activity.playlist.getItem(j);
						if (audioItem == null) {
							continue;
						}
						String fileName = audioItem.uri;
						boolean isEqualTrack = audioItem.isSameAs(activeTrack);
						if (activity.audioCacheService.hasItem(fileName)) {
							CacheItem cacheItem = activity.audioCacheService.getCacheItem(fileName);
							// A pinned record is unpinned when storage is unavailable or its file
							// is gone.
							if (cacheItem.pinned) {
								if (!(storageAvailable && activity.cachedFileExists(fileName))) {
									activity.audioCacheService.setPinned(fileName, false);
									modified = true;
								}
							} else if (cacheItem.status == CacheItem.CacheStatus.DOWNLOADED) {
								if (storageAvailable && activity.cachedFileExists(fileName)) {
									activity.audioCacheService.setPinned(fileName, true);
								} else {
									activity.audioCacheService.setStatus(fileName, CacheItem.CacheStatus.NONE);
								}
								modified = true;
							}
							// This status comes from cacheItem, the record fetched before the
							// updates above.
							CacheItem.CacheStatus cacheStatus = cacheItem.status;
							// Queued items start downloading only when auto-download is enabled
							// and the item is downloadable and not a live stream. Playing or
							// streaming marks on any row other than the service's active track
							// become STOPPED.
							if (downloadAllowed && cacheStatus == CacheItem.CacheStatus.QUEUED) {
								if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
									activity.audioCacheService.download(audioItem.uri);
								}
							} else if ((cacheStatus == CacheItem.CacheStatus.PLAYING || cacheStatus == CacheItem.CacheStatus.STREAMING)
									&& (!activeTrackInList || !isEqualTrack)) {
								activity.audioCacheService.setStatus(fileName, CacheItem.CacheStatus.STOPPED);
								modified = true;
							}
						}
						// The active track is marked from the service state whether or not it had
						// a cache record: STREAMING or PLAYING while playing, PAUSED while paused.
						if (activeTrackInList && isEqualTrack) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.audioCacheService.setStatus(fileName, CacheItem.CacheStatus.STREAMING);
								} else {
									activity.audioCacheService.setStatus(fileName, CacheItem.CacheStatus.PLAYING);
								}
							} else {
								// Neither playing nor paused, e.g. stopped or preparing: the
								// record keeps its status and the row does not count as a change.
								if (!activity.audioService.isPaused())
									continue;
								activity.audioCacheService.setStatus(fileName, CacheItem.CacheStatus.PAUSED);
							}
							modified = true;
						}
					}
				} else {
					// Without the audio service only the pinned and downloaded checks run, and
					// rows with no cache record are skipped.
					int count = activity.playlist.size();
					modified = false;
					for (int j = 0; j < count && !isCancelled(); j++) {
						AudioItem audioItem = activity.playlist.getItem(j);
						if (audioItem == null) {
							continue;
						}
						String fileName = audioItem.uri;
						if (!activity.audioCacheService.hasItem(fileName)) {
							continue;
						}
						CacheItem cacheItem = activity.audioCacheService.getCacheItem(fileName);
						if (cacheItem.pinned) {
							if (storageAvailable && activity.cachedFileExists(fileName)) {
								continue;
							}
							activity.audioCacheService.setPinned(fileName, false);
						} else {
							if (cacheItem.status != CacheItem.CacheStatus.DOWNLOADED) {
								continue;
							}
							if (storageAvailable && activity.cachedFileExists(fileName)) {
								activity.audioCacheService.setPinned(fileName, true);
							} else {
								activity.audioCacheService.setStatus(fileName, CacheItem.CacheStatus.NONE);
							}
						}
						modified = true;
					}
				}
			}

			// Autoboxed to a Boolean, so onPostExecute's cast never sees null.
			return modified;
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * The list redraws only when the pass changed a record and was not cancelled.
		 */
		@Override
		protected final void onPostExecute(final Object result) {
			Boolean modified = (Boolean) result;
			if (!isCancelled() && modified && activity.recycler != null) {
				RecyclerView.Adapter adapter = activity.recycler.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * cacheTask is the latest reconciliation pass; cacheReceiver listens for the cache service's
	 * download and delete broadcasts.
	 */
	private CacheRefreshTask cacheTask;
	private AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Cancels the previous pass with interruption and starts a new one, so only the latest pass
	 * can redraw the list. It runs when the cache service connects and after each download or
	 * delete broadcast.
	 */
	private void refreshCache() {
		if (cacheTask != null)
			cacheTask.cancel(true);
		// The activity reference must be set before execute, since doInBackground reads it
		// straight away.
		cacheTask = new CacheRefreshTask();
		cacheTask.activity = this;
		cacheTask.execute();
	}

	/**
	 * The save intent carries only the file name; the playlist itself is handed over through
	 * setLoadedPlaylist, which must be called before the service starts.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.ixlerel.dev397790.app670927.Audioplayer_1588928804_a33bff905f.PlaylistManager.action.SAVE", null, this, Audioplayer_1588928804_a33bff905f_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME", "Audioplayer_1588928804_a33bff905f_playlist.json");
		Audioplayer_1588928804_a33bff905f_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}

	// Hands a freshly loaded playlist to the audio service, keeping the track it is currently on.
	private void syncServicePlaylist(final Playlist loadedPlaylist) {
		if (audioService != null && loadedPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.verify();
				// The result of verify is not kept. The matches and isSamePlaylist checks below are
				// what decide whether the service playlist may be replaced.
				if (!audioServicePlaylist.matches(playlist)) {
					if (!audioServicePlaylist.isSamePlaylist(loadedPlaylist)) {
						return;
					}
					// The service's index is kept when the item there is still the service's
					// current item; otherwise the current item is searched in the loaded list with
					// indexOf, then indexOfUri. For example, if the playing track sat at index 2
					// and the reload moved it to index 4, the loaded cursor becomes 4; an index
					// not found or out of range leaves the loaded cursor unchanged.
					int index = audioServicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = loadedPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = loadedPlaylist.indexOfUri(audioItem.uri);
							}
						} else {
							index = -1;
						}
					}
					if (loadedPlaylist.isValidIndex(index)) {
						loadedPlaylist.setCurrentIndex(index);
					}
				}
				// The loaded playlist takes over the service's player state so its rows reflect
				// what is playing.
				loadedPlaylist.playerState = audioService.getState();
			}
			// Also reached when the service had no playlist, in which case the loaded one is
			// installed as is.
			audioService.setPlaylist(loadedPlaylist);
			audioService.startIndex = 0;
		}
	}

	/**
	 * Draws both indicators from the modes getShuffleMode and getRepeatMode resolve, which read
	 * the stored preferences first.
	 */
	private void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Stops the paused-time blink and makes the time visible again, since a blink may have left it
	 * hidden; does nothing until both the task and the view exist.
	 */
	private void stopTimeBlink() {
		if (blinkTask != null && currentTimeView != null) {
			blinkTask.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Negative indexes are ignored; any other row plays through playTrack.
	 */
	@Override
	public final void onTrackClick(final int trackIndex) {
		if (trackIndex < 0)
			return;
		playTrack(trackIndex);
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}

	/**
	 * Builds a row's context menu. Each entry's group id encodes the action (6 info, 1 ringtone, 2
	 * notification, 3 alarm, 4 share) and its item id carries the track index, which
	 * onContextItemSelected decodes. Nothing is added for an invalid index.
	 */
	@Override
	public final void onCreateTrackMenu(final ContextMenu menu, final int trackIndex) {
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			final AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.title);
				menu.add(6, trackIndex, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs telephony as well as the flag.
			if (ringtoneAllowed && hasPhoneService()) {
				menu.add(1, trackIndex, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, trackIndex, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, trackIndex, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, trackIndex, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1588928804_a33bff905f_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return activityHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Code 50 returns from the write-settings screen. The permission is checked directly rather
	 * than from resultCode; when granted and an action is still pending it moves on to the storage
	 * permission step, otherwise the pending action is dropped.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == 50) {
			if (canWriteSettings()) {
				if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
					requestStoragePermissionThenSet(pendingRequestCode, pendingTrackIndex);
				}
			} else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		// The base class also receives code 50 and every other result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Play hands the activity's playlist to the service and plays its current index, or 0 without
	 * a playlist. Previous and next drive the service when it holds this playlist; otherwise they
	 * only move the playlist's cursor and redraw the rows, without playing. Shuffle toggles
	 * between its two modes and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(final View view) {
		if (view == null) {
			return;
		}
		final int viewId = view.getId();
		if (viewId == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startIndex = 0;
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				serviceIntent.putExtra("com.ixlerel.dev397790.app670927.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				serviceIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
				startService(serviceIntent);
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
			}
		} else if (viewId == R.id.pause) {
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
		} else if (viewId == R.id.stop) {
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
		} else if (viewId == R.id.prev) {
			// isCurrentPlaylistPlaying also guarantees audioService is not null in this branch.
			if (isCurrentPlaylistPlaying()) {
				Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			} else if (playlist != null) {
				playlist.previous();
				RecyclerView.Adapter adapter = recycler.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (viewId == R.id.next) {
			if (isCurrentPlaylistPlaying()) {
				Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			} else if (playlist != null) {
				playlist.advance(Playlist.AdvanceReason.MANUAL);
				RecyclerView.Adapter adapter = recycler.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (viewId == R.id.indicator_shuffle) {
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (viewId == R.id.indicator_repeat) {
			switch (getRepeatMode()) {
				case OFF:
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	private boolean shareAllowed = true;
	private boolean shareMenuVisible = true;

	/**
	 * Item ids carry the track index and group ids the action. Groups 1 to 3 pass two gates in
	 * order, the write-settings permission and then storage access, before setAsRingtoneOrSound
	 * runs. Group 4 shares the row, groups 11 to 19 act on its download and playback, and group 6
	 * opens track info. Every handled group returns true even when its checks let nothing happen.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		// -1 means the item carries no track index, so the base class handles it.
		if (itemId == -1) {
			return super.onContextItemSelected(menuItem);
		}
		final int itemGroup = menuItem.getGroupId();
		if (itemGroup != 6) {
			Intent intent = null;
			switch (itemGroup) {
				case 1:
					if (ringtoneAllowed) {
						// Writable settings skip straight to the storage step; otherwise the
						// write-settings request remembers the same action and index and continues
						// from onActivityResult.
						if (canWriteSettings()) {
							requestStoragePermissionThenSet(1, itemId);
						} else {
							requestWriteSettingsPermission(1, itemId);
						}
					}
					break;
				case 2:
					if (notificationAllowed) {
						if (canWriteSettings()) {
							requestStoragePermissionThenSet(2, itemId);
						} else {
							requestWriteSettingsPermission(2, itemId);
						}
					}
					break;
				case 3:
					if (alarmAllowed) {
						if (canWriteSettings()) {
							requestStoragePermissionThenSet(3, itemId);
						} else {
							requestWriteSettingsPermission(3, itemId);
						}
					}
					break;
				case 4:
					if (shareAllowed) {
						if (playlist != null) {
							final AudioItem audioItem = playlist.getItem(itemId);
							if (audioItem != null) {
								String textToShare = buildNowPlayingText(audioItem);
								// With no text from buildNowPlayingText, the app name is shared.
								if (textToShare.length() == 0)
									textToShare = getString(R.string.listening_to, AppInfo.getCategoryName(this, appCategory));
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, textToShare);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				// Download then play: the play request and a request to load this playlist's JSON
				// file are wrapped in immutable PendingIntents, each with its own request code
				// from IdGenerator.next(), and the play one goes with the download as its autoplay
				// intent. Live streams and non-downloadable items are skipped.
				case 11:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
							final int playRequestCode = IdGenerator.next();
							Playlist currentPlaylist = playlist;
							String audioTitle = audioItem.title;
							Intent playIntent = new Intent("com.ixlerel.dev397790.app670927.audio.action.PLAY", null, this, AudioService.class);
							playIntent.putExtra("com.ixlerel.dev397790.app670927.extra.TRACK_INDEX", itemId);
							playIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
							if (currentPlaylist != null)
								playIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYLIST_ID", currentPlaylist.id);
							// Besides the track index, the play request carries the playlist id,
							// the manager's action prefix and, when non-empty, the track title.
							playIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1588928804_a33bff905f_PlaylistManager.getActionPrefix());
							if (audioTitle != null && !audioTitle.isEmpty())
								playIntent.putExtra("com.ixlerel.dev397790.app670927.extra.TITLE", audioTitle);
							intent = Audioplayer_1588928804_a33bff905f_PlaylistManager.createLoadIntent(this, "Audioplayer_1588928804_a33bff905f_playlist.json");
							PendingIntent loadIntent = PendingIntent.getService(this, IdGenerator.next(), intent, PendingIntent.FLAG_IMMUTABLE);
							playIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYLIST_LOAD_INTENT", loadIntent);
							PendingIntent playPendingIntent = PendingIntent.getService(this, playRequestCode, playIntent, PendingIntent.FLAG_IMMUTABLE);
							if (playPendingIntent != null) {
								// With the cache service bound the download is requested directly;
								// otherwise a DOWNLOAD intent with the same uri, the autoplay flag
								// and the autoplay intent starts the service.
								if (audioCacheService != null) {
									audioCacheService.downloadFile(audioItem.uri, false, true, playPendingIntent);
								} else {
									intent = new Intent("com.ixlerel.dev397790.app670927.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.ixlerel.dev397790.app670927.extra.FROM_URI", audioItem.uri);
									intent.putExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY", true);
									intent.putExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY_INTENT", playPendingIntent);
									startService(intent);
								}
								getAnalyticsEventName();
								getActivityTitleForAnalytics();
							} else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}
					break;
				// Download only, with autoplay off, through the bound service or a DOWNLOAD
				// intent.
				case 12:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.uri);
							} else {
								intent = new Intent("com.ixlerel.dev397790.app670927.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixlerel.dev397790.app670927.extra.FROM_URI", audioItem.uri);
								intent.putExtra("com.ixlerel.dev397790.app670927.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				// Cancelling needs the bound cache service; without it nothing happens.
				case 13:
					if (playlist != null) {
						if (audioCacheService != null) {
							final AudioItem audioItem = playlist.getItem(itemId);
							if (audioItem != null) {
								audioCacheService.cancelDownload(audioItem.uri);
							}
						}
					}
					break;
				// Both groups play the row exactly as a tap does.
				case 14:
				case 15:
					playTrack(itemId);
					getAnalyticsEventName();
					getActivityTitleForAnalytics();
					break;
				// Pause and stop act only when the row is the service's current track of this
				// playlist; other rows are left alone.
				case 16:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
						audioService.startIndex = 0;
						audioService.setRestoreState(false);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				case 17:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
						audioService.startIndex = 0;
						audioService.setRestoreState(false);
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
				// Restart from the beginning: for the service's current track it seeks to 0 and
				// resets the stored progress, for any other row only the stored progress is reset,
				// which needs the bound cache service. The rows redraw only when something was
				// reset.
				case 18:
					if (audioService != null && playlist != null) {
						boolean done = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
							audioService.startIndex = 0;
							audioService.setRestoreState(false);
							audioService.seekTo(0);
							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
							done = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(itemId), 0);
							done = true;
						}
						if (done) {
							RecyclerView.Adapter adapter = recycler.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				// Deletes the row's cached file through the bound service, or with a DELETE intent
				// when unbound.
				case 19:
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(itemId);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(audioItem.uri);
							} else {
								intent = new Intent("com.ixlerel.dev397790.app670927.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.ixlerel.dev397790.app670927.extra.FROM_URI", audioItem.uri);
								startService(intent);
							}
						}
					}
					break;
				// Unknown groups go to the base class, which decides the return value.
				default:
					return super.onContextItemSelected(menuItem);
			}
		} else {
			// Group 6: remembering the item and showing dialog 3 makes onPrepareDialog start the
			// info lookup for it.
			if (playlist != null) {
				final AudioItem audioItem = playlist.getItem(itemId);
				if (audioItem != null) {
					pendingTrack = audioItem;
					showDialog(3);
				}
			}
		}
		return true;
	}

	/**
	 * Sets up the screen: inflates the play bar, wires its controls, restores track info and title
	 * state from the bundle, decides auto-play, then obtains a playlist. An expandable playlist is
	 * requested from the playlist manager as a LOAD, a fixed one is built from the resource arrays
	 * straight away, and when the manager is already loading only the refresh state is set.
	 */
	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);

		this.setToolbarTitle(R.string.Audioplayer_1588928804_a33bff905f_activity_title);

		final ViewStub musicControls = findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id from the inflated layout, so R.id.music_controls still finds the
			// play bar root in onToolbarSwatchReady.
			musicControls.setInflatedId(View.NO_ID);
			if (musicControls.inflate() == null)
				musicControls.setVisibility(View.GONE);
		}
		if (playButton == null)
			playButton = findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
			pauseButton = findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton button = findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = findViewById(R.id.indicator_shuffle);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = findViewById(R.id.indicator_repeat);
		if (button != null) {
			button.setOnClickListener(this);
		}
		recycler = findViewById(R.id.recycler);
		// setHasFixedSize tells the RecyclerView that adapter content changes do not change its
		// own size.
		recycler.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recycler.setLayoutManager(layoutManager);
		// -1 means the category has not been looked up yet.
		if (appCategory == -1) {
			appCategory = AppInfo.getCategory(this);
		}
		boolean hasTrackInfoAvailable = false;
		if (bundle != null) {
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			lastBadHtml = bundle.getString("LastBad7Html");
			// A saved pending track means a lookup was waiting; hasTrackInfoAvailable then forces
			// a maximum age of 0 on the playlist load below.
			pendingTrack = bundle.getParcelable("GettingTrackInfo");
			if (pendingTrack != null)
				hasTrackInfoAvailable = true;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			refreshProgressPending = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		final Intent intent = getIntent();
		boolean fromNotification = false;
		if (intent != null) {
			// A recreated screen does not play the launching intent's track again.
			autoPlayTrack = bundle == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// Auto-play of track 0 is wanted only on a fresh launch that did not come from the
		// notification.
		autoPlayPending = (bundle == null) && !fromNotification;

		// When the manager is already loading, no second load starts; the receiver registered in
		// onStart picks up its result.
		if (!Audioplayer_1588928804_a33bff905f_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audioplayer_1588928804_a33bff905f_track_types, R.array.Audioplayer_1588928804_a33bff905f_track_files);
			// needRefreshAction keeps the refresh item in the options menu.
			if (playlistExpandable) {
				needRefreshAction = true;
				// Cached playlists up to one day old are accepted. A max age of 0 forces a reload
				// when track info is being shown or restored.
				long maxAge = DateUtils.DAY_IN_MILLIS;
				if (showingTrackInfo || hasTrackInfoAvailable)
					maxAge = 0L;
				// LOAD names the saved JSON file with maxAge as its age limit; a
				// PLAYLIST_NOT_LOADED answer makes the receiver expand from the resource arrays
				// instead.
				Intent loadIntent = new Intent("com.ixlerel.dev397790.app670927.Audioplayer_1588928804_a33bff905f.PlaylistManager.action.LOAD", null, this, Audioplayer_1588928804_a33bff905f_PlaylistManager.class);
				loadIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.FILENAME", "Audioplayer_1588928804_a33bff905f_playlist.json");
				loadIntent.putExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
				startService(loadIntent);
			} else {
				// A fixed playlist needs no manager: it is built here with the stored modes and
				// shown at once.
				Playlist.PlaylistExpander playlistBuilder = new Playlist.PlaylistExpander(this);
				playlistBuilder.name = "Audioplayer_1588928804_a33bff905f/playlist_11";
				playlistBuilder = playlistBuilder.fromResources(this, R.array.Audioplayer_1588928804_a33bff905f_track_files,
						R.array.Audioplayer_1588928804_a33bff905f_track_titles,
						R.array.Audioplayer_1588928804_a33bff905f_track_descriptions, R.array.Audioplayer_1588928804_a33bff905f_track_types);
				playlistBuilder.type = Playlist.PlaylistType.AUTOMATIC;
				playlistBuilder.shuffleMode = getShuffleMode();
				playlistBuilder.repeatMode = getRepeatMode();
				playlistBuilder.id = getClass().getName();
				playlist = playlistBuilder.build();
				refreshPlaylistView();
			}
		} else {
			// On a recreated screen the bundle already restored these flags, so they are
			// recomputed only on a fresh start.
			if (bundle == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audioplayer_1588928804_a33bff905f_track_types, R.array.Audioplayer_1588928804_a33bff905f_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1588928804_a33bff905f_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadBanner(this, findViewById(R.id.contentAdLayout));
		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display defaultDisplay = windowManager.getDefaultDisplay();
		if (defaultDisplay != null) {
			lastRotation = defaultDisplay.getRotation();
		}

		// Colors start from the toolbar theme's text color; onToolbarSwatchReady applies them
		// again once the swatch is known.
		applyThemeColors(Color.WHITE);
	}

	/**
	 * Creates the managed dialogs. Dialog 2 shows track info in an inflated view kept in
	 * trackInfoView, so onPrepareDialog can fill it and onSaveInstanceState can read its scroll;
	 * closing it either way clears showingTrackInfo. Dialog 3 is an indeterminate progress dialog
	 * shown while a lookup task runs.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
			default:
				dialog = super.onCreateDialog(id);
				break;
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = (new AlertDialog.Builder(this)).setCancelable(true).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(final DialogInterface dialogInterface, final int which) {
						showingTrackInfo = false;
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(final DialogInterface dialogInterface) {
						showingTrackInfo = false;
					}
				}).create();
				break;
			case 3:
				final ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog stops the running lookup with interruption and
				// forgets the pending track; with no task it does nothing.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public final void onCancel(final DialogInterface dialogInterface) {
						if (currentTask != null) {
							currentTask.cancel(true);
							currentTask = null;
							pendingTrack = null;
							removeDialog(3);
						}
					}
				});
				dialog = progressDialog;
				break;
		}
		return dialog;
	}

	/**
	 * Inflates the options menu. Share is pinned to the action bar with its icon when
	 * shareMenuVisible, else removed. The refresh item is kept only with needRefreshAction and
	 * stored for showRefreshAction; a progress request that arrived before the menu existed is
	 * replayed here.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenuItem != null) {
					shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending)
				showRefreshAction();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadBanner(this, findViewById(R.id.contentAdLayout));
	}

	/**
	 * Cancels a running info lookup and drops the service reference; unbinding already happened in
	 * onStop.
	 */
	@Override
	public void onDestroy() {
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingTrack = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Shuffle entries leave handled false, so the base class also receives them, and repeat
	 * entries act only with a playlist. Share prefers the service's now-playing text, skipping the
	 * no_track placeholder, and adds the uri of a downloadable current item; with no service track
	 * it builds text from the playlist's current item, and empty text falls back to the app
	 * category name. Refresh saves the scroll state, then re-expands the playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		boolean handled = false;
		switch (menuItem.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					final Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				handled = true;
				break;
			// This entry always reports that there is no current track.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.share:
				String textToShare = "";
				String nowPlaying = "";
				AudioItem currentAudioItem = null;
				// For example, now-playing "Song" with a downloadable item gives the listening_to
				// text for "Song", a space, then the item's uri.
				if (audioService != null && audioService.hasTrack()) {
					nowPlaying = audioService.getNowPlayingText();
					if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
						textToShare = getString(R.string.listening_to, nowPlaying);
					}
					currentAudioItem = audioService.getCurrentItem();
					if (currentAudioItem != null && currentAudioItem.isDownloadable()) {
						if (textToShare.length() > 0)
							textToShare = (new StringBuilder(textToShare)).append(" ").toString();
						textToShare = (new StringBuilder(textToShare)).append(currentAudioItem.uri).toString();
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					// Without a service track, the playlist's current item is used only when its
					// cursor is set.
					currentAudioItem = playlist.getCurrentItem();
					textToShare = buildNowPlayingText(currentAudioItem);
				}
				if (textToShare.length() == 0)
					textToShare = getString(R.string.listening_to, AppInfo.getCategoryName(this, appCategory));
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.refresh:
				saveListState();
				loadPlaylistFromFiles();
				getAnalyticsEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(menuItem);
		}
		return handled;
	}

	/**
	 * refreshProgressPending remembers a progress request made before the refresh item existed;
	 * needRefreshAction keeps that item in the menu. Both survive recreation through the bundle.
	 */
	private boolean refreshProgressPending;
	private boolean needRefreshAction;

	/**
	 * Scroll position, player state and current index are saved each time the screen leaves the
	 * foreground.
	 */
	@Override
	public void onPause() {
		super.onPause();
		saveListState();
		pausedForRetain = false;
	}

	/**
	 * Track info shown in dialog 2, filled by showTrackInfoFor and saved in the bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;

	/**
	 * Fills dialog 2 from the track info fields, or starts the lookup behind dialog 3, each time
	 * one of them is shown.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each section shows its heading, divider and text only for a non-empty value; the title
		// falls back to track_has_no_title.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleText = trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					String titleString;
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleString = trackInfoTitle;
					} else {
						titleString = getString(R.string.track_has_no_title);
					}
					titleText.setText(titleString);
				}
				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the new text is laid out.
							scrollView.post(new Runnable() {
								@Override
								public final void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// Live streams use DownloadManager on the uri, asset items an AssetInfoTask on an
			// opened descriptor, and other items a LocalInfoTask on the uri. The running task is
			// kept in currentTask so the progress dialog can cancel it.
			final AudioItem audioItem = pendingTrack;
			if (audioItem != null) {
				// Streams are looked up over the network only when isNewHtml is true for their
				// uri. Otherwise the info dialog opens with no metadata.
				if (audioItem.type.isLiveStream()) {
					if (isNewHtml(audioItem.uri)) {
						pendingTrack = audioItem;
						DownloadManager downloadTask = new DownloadManager(new Audioplayer_1588928804_a33bff905f_DownloadListener(this, audioItem));
						currentTask = downloadTask;
						downloadTask.execute(new String[]{
								audioItem.uri
						});
					} else {
						showTrackInfoFor(audioItem, DownloadResult.empty());
					}
				} else {
					pendingTrack = audioItem;
					final DownloadManager.DownloadListener listener = new Audioplayer_1588928804_a33bff905f_DownloadListener(this, audioItem);
					if (audioItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(listener);
						currentTask = assetTask;
						try {
							final String pathName = audioItem.uri;
							final String path = playlist != null ? playlist.folder : null;
							// The asset path joins the playlist folder and the uri, e.g. folder
							// "music" and uri "a.mp3" give "music/a.mp3"; a null or empty folder
							// uses the uri alone.
							final AssetFileDescriptor fd = getAssets().openFd((path == null || "".equals(path)) ? pathName : ((new StringBuilder(path)).append("/").append(pathName).toString()));
							assetTask.execute(new AssetFileDescriptor[]{
									fd
							});
						} catch (IOException exception) {
							// If the asset cannot be opened, the lookup is dropped and
							// ShowInfoTask is posted with the item instead.
							exception.printStackTrace();
							currentTask = null;
							pendingTrack = null;
							if (handler != null)
								handler.post(new Audioplayer_1588928804_a33bff905f_ShowInfoTask(this, audioItem));
						}
					} else {
						LocalInfoTask localTask = new LocalInfoTask(listener);
						currentTask = localTask;
						localTask.execute(new String[]{
								audioItem.uri
						});
					}
				}
			} else if (handler != null) {
				// Dialog 3 without a pending track posts an error toast.
				handler.post(new Audioplayer_1588928804_a33bff905f_ErrorToast(this));
			}
		}
	}

	/**
	 * Checks the submenu entries for the current shuffle and repeat modes, so the menu mirrors the
	 * stored preferences.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			final SubMenu shuffleSubmenu = shuffleMenu.getSubMenu();
			if (shuffleSubmenu != null) {
				MenuItem shuffleItem = null;
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
					final MenuItem item = shuffleSubmenu.findItem(R.id.shuffle_mode_off);
					if (item != null)
						shuffleItem = item;
				} else {
					final MenuItem item = shuffleSubmenu.findItem(R.id.shuffle_mode_on);
					if (item != null)
						shuffleItem = item;
				}
				if (shuffleItem != null)
					shuffleItem.setChecked(true);
			}
		}
		final MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			final SubMenu repeatSubmenu = repeatMenu.getSubMenu();
			if (repeatSubmenu != null) {
				// The off entry is the default, so any mode other than ONE_TRACK and ALL_TRACKS
				// checks it.
				int repeatItemId = R.id.repeat_mode_off;
				switch (getRepeatMode()) {
					case ONE_TRACK:
						repeatItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatItemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				final MenuItem menuItem = repeatSubmenu.findItem(repeatItemId);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Codes 1 to 3 are the set-as action codes used as request codes, and the sound is set only
	 * when the first result is granted. The pending action is cleared afterwards for every request
	 * code, including ones handed to the base class.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		switch (requestCode) {
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			case 1:
				// An empty array means the request was interrupted, and it is treated as denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtoneOrSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
		}
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Ads are reloaded on restart only for an expandable playlist.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdManager.reload();
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle bundle) {
		super.onRestoreInstanceState(bundle);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Set when a non-configuration instance is retained and cleared in onPause.
	 */
	private boolean pausedForRetain;

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		pausedForRetain = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves the keys onCreate reads back; the key strings must match exactly on both sides. The
	 * info dialog's scroll offset is taken from the live view while it is showing.
	 */
	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if (pendingTrack != null)
			bundle.putParcelable("GettingTrackInfo", pendingTrack);
		bundle.putString("LastBad7Html", lastBadHtml);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	/**
	 * Bound cache service, set in cacheServiceConnection; cacheBound turns true there and false on
	 * disconnect or in onStop.
	 */
	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	/**
	 * autoPlayPending asks for track 0 at the first chance; autoPlayTrack holds an explicit row
	 * from the launching intent or -1. refreshPlaylistView and onServiceConnected consume both.
	 */
	private boolean autoPlayPending;
	private int autoPlayTrack = -1;
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * -1 until onCreate looks up the category; the share fallback text uses it.
	 */
	int appCategory = -1;

	/**
	 * Binds the audio service unless bound or a bind is pending, binds the cache service unless
	 * bound, and registers each local receiver only when its field is null. onStop unbinds,
	 * unregisters and nulls the fields, so each start registers a fresh set. updateControls runs
	 * at the end with whatever service reference is held.
	 */
	@Override
	public void onStart() {
		super.onStart();
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent = new Intent("com.ixlerel.dev397790.app670927.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound)
			bindService(new Intent(AudioCacheService.ACTION_START, null, this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev397790.app670927.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.ixlerel.dev397790.app670927.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.ixlerel.dev397790.app670927.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.ixlerel.dev397790.app670927.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.ixlerel.dev397790.app670927.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.ixlerel.dev397790.app670927.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(AudioCacheService.BROADCAST_DOWNLOADED);
			intentFilter.addAction(AudioCacheService.BROADCAST_DELETED);
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver();
			localBroadcastManager.registerReceiver(cacheReceiver, intentFilter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev397790.app670927.Audioplayer_1588928804_a33bff905f.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1588928804_a33bff905f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1588928804_a33bff905f.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1588928804_a33bff905f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.ixlerel.dev397790.app670927.Audioplayer_1588928804_a33bff905f.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		updateControls();
	}

	/**
	 * Saves an expandable playlist unless a save is already running, cancels the cache pass,
	 * unbinds both services, unregisters all receivers and drops the cached title and seek bar
	 * views so they are looked up again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (playlistExpandable && !Audioplayer_1588928804_a33bff905f_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		// Both flags are reset, also for a bind still in flight, so the next onStart binds again.
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheServiceConnection);
			cacheBound = false;
		}
		if (cacheReceiver != null) {
			localBroadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshAction();
	}

	/**
	 * A white background is ignored and the play bar keeps its color; the text color is always
	 * applied, and white there falls back to the toolbar theme's text color.
	 */
	@Override
	protected void onToolbarSwatchReady(final int backgroundColor, final int textColor) {
		if (backgroundColor != Color.WHITE) {
			toolbarColor = backgroundColor;

			LinearLayout mainView = findViewById(R.id.music_controls);
			if (mainView != null) {
				mainView.setBackgroundColor(toolbarColor);
			}
		}
		applyThemeColors(textColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(final ComponentName className, final IBinder binder) {
			// The binder is assumed to be a CacheBinder holding a reference to the service. If
			// that reference has been cleared, audioService is null, and every later step in this
			// callback checks for that before using it.
			audioService = (AudioService) ((CacheBinder) binder).serviceRef.get();
			serviceBound = true;
			updateControls();
			// A service paused on this playlist restarts the blinking elapsed time.
			if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlayerState.Paused) {
				if (blinkTask != null) {
					blinkTask.start();
				}
			}
			if (playlist != null && audioService != null) {
				// When the service already holds the same playlist, the activity adopts the
				// service's object so both share one cursor and state, and the adapter switches to
				// it. A service with no playlist or an empty one gets the activity's instead.
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.startIndex = 0;
						audioService.setRestoreState(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					audioService.setPlaylist(playlist);
					audioService.startIndex = 0;
					audioService.setRestoreState(false);
				}
				// Auto-play runs only once. An explicit track index from the launching intent wins
				// over the default of track 0, and both flags are cleared so that a rebind does
				// not start playback again. As in refreshPlaylistView, it starts only when the
				// service is stopped or is paused on another playlist.
				boolean mayPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()));
				if (autoPlayTrack >= 0) {
					if (mayPlay) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					autoPlayPending = false;
				} else if (autoPlayPending) {
					if (mayPlay) {
						playTrack(0);
					}
					autoPlayPending = false;
				}
			}
			updateModeIndicators();
		}

		@Override
		public final void onServiceDisconnected(final ComponentName className) {
			// Only the flag is cleared; audioService keeps its last reference.
			serviceBound = false;
		}
	};
	/**
	 * audioService is set by audioServiceConnection and cleared in onDestroy; seekBar is looked up
	 * on each updateControls and cleared in onStop.
	 */
	private AudioService audioService;
	private SeekBar seekBar;
	private View trackInfoView;

	/**
	 * Syncs the play bar with the service. The seek bar is enabled only when the service holds
	 * this playlist, even if nothing plays. Its max is the duration in milliseconds, so a position
	 * goes straight into progress, and -1 for position or duration shows "0:00". Otherwise the bar
	 * is disabled, zeroed and titled no_track, and the rows redraw.
	 */
	private void updateControls() {
		seekBar = findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isCurrentPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is taken from the service only with no cached view, no title yet,
					// or a title still reading no_track, so a title set by a broadcast is not
					// overwritten.
					if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					String currentTime = "0:00";
					final int currentPositionMilliseconds = audioService.getCurrentPosition();
					if (currentPositionMilliseconds != -1) {
						seekBar.setProgress(currentPositionMilliseconds);
						currentTime = TimeFormatter.format(currentPositionMilliseconds);
					} else {
						seekBar.setProgress(0);
					}
					setCurrentTimeText(currentTime);
					currentTime = "0:00";
					final int totalDurationMilliseconds = audioService.getDuration();
					if (totalDurationMilliseconds != -1) {
						currentTime = TimeFormatter.format(totalDurationMilliseconds);
					}
					setTotalTimeText(currentTime);
					if (audioService.isPlaying()) {
						// progressUpdater reschedules itself every second only while playing.
						// Calling updateControls again while one chain is running can start a
						// second chain.
						seekBar.postDelayed(progressUpdater, DateUtils.SECOND_IN_MILLIS);
					}
				} else {
					seekBar.setProgress(0);
				}
				// The listener is reinstalled on every call; only user drags update the time, and
				// they seek only while the service holds this playlist.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isCurrentPlaylistPlaying())
								audioService.seekTo(progress);
							setCurrentTimeText(TimeFormatter.format(progress));
						}
					}

					@Override
					public final void onStartTrackingTouch(final SeekBar seekBar) {
					}

					@Override
					public final void onStopTrackingTouch(final SeekBar seekBar) {
					}
				});
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				stopTimeBlink();
				RecyclerView.Adapter adapter = recycler.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * lastRotation is the display rotation read in onCreate; totalTimeView is cached by
	 * setTotalTimeText.
	 */
	private int lastRotation = -1;
	private TextView totalTimeView;

	// Refreshes the seek bar and elapsed time once a second while playing.
	private Runnable progressUpdater = new Runnable() {
		@Override
		public final void run() {
			if (audioService != null) {
				if (seekBar != null) {
					final int position = audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, DateUtils.SECOND_IN_MILLIS);
					}
				}
			}
		}
	};

	/**
	 * Despite the name, true whenever the service's playlist is the same as the activity's,
	 * whether playing, paused or stopped.
	 */
	private boolean isCurrentPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private TextView trackTitleView;

	private boolean playlistExpandable;

	/**
	 * One helper shared by all instances, used by isParentReachable.
	 */
	private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

	/**
	 * Flipped on each blink tick; the next tick shows the time when true and hides it when false.
	 */
	private boolean textBlinkVisible = false;

	protected RecyclerView recycler;
	protected LinearLayoutManager layoutManager;
	private Playlist playlist;
	boolean showingTrackInfo;

	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem pendingTrack;
	InfoTask currentTask;
	int trackInfoScrollY;
	/**
	 * Each tick flips the elapsed-time view between visible and invisible; the task starts when
	 * this playlist pauses and stopTimeBlink ends it.
	 */
	private BlinkTask blinkTask = new BlinkTask(new Runnable() {
		@Override
		public final void run() {
			if (currentTimeView != null) {
				if (textBlinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				textBlinkVisible = !textBlinkVisible;
			}
		}
	});
	/**
	 * Found in onCreateOptionsMenu when the refresh item is kept, else null; showRefreshAction and
	 * hideRefreshAction expand or collapse it.
	 */
	private MenuItem refreshMenuItem;

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev397790.app670927.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev397790.app670927.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Handles playlist manager results. LOADED and EXPANDED adopt the new playlist with the stored
	 * modes, sync it into the service and redraw; LOADED also saves it and refreshes the play bar,
	 * while EXPANDED hides the refresh progress. NOT_LOADED falls back to expanding from the
	 * resource arrays, and an ERROR_EXPANDING status hides the progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.ixlerel.dev397790.app670927.Audioplayer_1588928804_a33bff905f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before the playlist is replaced: the service follows when it has no
				// playlist or holds the previous one.
				boolean serviceUpdated = false;
				if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist))) {
					serviceUpdated = true;
				}
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// The playlist comes through the manager's getLoadedPlaylist, not from the
				// broadcast extras.
				Playlist loadedPlaylist = Audioplayer_1588928804_a33bff905f_PlaylistManager.getLoadedPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateModeIndicators();
					savePlaylist();
					// Installing again after syncServicePlaylist makes the service take the new
					// playlist even when the sync returned early.
					if (serviceUpdated) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
					updateControls();
					if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.PlayerState.Paused && blinkTask != null) {
						blinkTask.start();
					}
				}
			} else if ("com.ixlerel.dev397790.app670927.Audioplayer_1588928804_a33bff905f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				loadPlaylistFromFiles();
			} else if ("com.ixlerel.dev397790.app670927.Audioplayer_1588928804_a33bff905f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean serviceUpdated = false;
				if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist))) {
					serviceUpdated = true;
				}
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Audioplayer_1588928804_a33bff905f_PlaylistManager.getLoadedPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshPlaylistView();
					updateModeIndicators();
					if (serviceUpdated) {
						audioService.setPlaylist(playlist);
						audioService.startIndex = 0;
					}
				}
				hideRefreshAction();
			} else if ("com.ixlerel.dev397790.app670927.Audioplayer_1588928804_a33bff905f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.ixlerel.dev397790.app670927.Audioplayer_1588928804_a33bff905f.PlaylistManager.broadcast.ERROR".equals(action)) {
				// valueOf needs an exact PlaylistStatus name here.
				String statusString = intent.getStringExtra("com.ixlerel.dev397790.app670927.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					switch (PlaylistStatus.valueOf(statusString)) {
						case ERROR_EXPANDING:
							hideRefreshAction();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the cache service's downloaded and deleted broadcasts.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A finished download or a deleted file changes the rows' cache records.
			refreshCache();
		}
	}

	/**
	 * Drops every broadcast while the service holds another playlist. State changes update the
	 * buttons, time and blink and then redraw the rows; position changes move the seek bar;
	 * now-playing text updates the title; errors show their message as the title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isCurrentPlaylistPlaying()) {
				return;
			}
			if ("com.ixlerel.dev397790.app670927.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateString = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev397790.app670927.extra.PLAYER_TYPE", 0);
				// The state extra must be an exact PlayerState name.
				switch (AudioService.PlayerState.valueOf(playerStateString)) {
					// Preparing shows the pause button before playback starts and resets the
					// elapsed time.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayPauseButtons(true);
						stopTimeBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					case Playing:
						updateControls();
						updatePlayPauseButtons(true);
						stopTimeBlink();
						break;
					// Paused shows the play button and blinks the elapsed time.
					case Paused:
						updatePlayPauseButtons(false);
						if (blinkTask != null) {
							blinkTask.start();
						}
						break;
					// The title is cleared only when set and not no_track, so a no_track title
					// stays.
					case Stopped:
						if (seekBar == null) {
							seekBar = findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						updatePlayPauseButtons(false);
						stopTimeBlink();
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					default:
						break;
				}
				RecyclerView.Adapter adapter = recycler.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.ixlerel.dev397790.app670927.broadcast.POSITION_CHANGED".equals(action)) {
				if (seekBar != null) {
					int position = intent.getIntExtra("com.ixlerel.dev397790.app670927.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.ixlerel.dev397790.app670927.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Empty text shows no_track. Any other text is blanked while the service is
				// stopped, unless the current title is null or reads no_track.
				String nowPlayingText = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.NOW_PLAYING_TEXT");
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				} else if (audioService != null && audioService.getState() == AudioService.PlayerState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				setTrackTitle(nowPlayingText);
			} else if ("com.ixlerel.dev397790.app670927.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.ixlerel.dev397790.app670927.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					setTrackTitle(errorMessage);
				}
			}
		}
	}

	/**
	 * Expands the refresh item's action view; before onCreateOptionsMenu has stored the item, the
	 * request is kept in refreshProgressPending and replayed there.
	 */
	private void showRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.expandActionView(refreshMenuItem);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	/**
	 * Collapses the item if present and always clears the pending request.
	 */
	private void hideRefreshAction() {
		if (refreshMenuItem != null) {
			MenuItemCompat.collapseActionView(refreshMenuItem);
		}
		refreshProgressPending = false;
	}

	/**
	 * Stores the first fully visible row, plus the playlist's player state and current index, in
	 * this activity's own preferences, separate from the file getPrefs opens.
	 */
	private void saveListState() {
		if (layoutManager != null) {
			int position = layoutManager.findFirstCompletelyVisibleItemPosition();
			// NO_POSITION means no row is fully visible, for example when the list is empty. 0 is
			// stored instead.
			if (position == RecyclerView.NO_POSITION)
				position = 0;
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", position);
					if (playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	/**
	 * Scrolls to the row saved by saveListState, or to row 0 when none was saved.
	 */
	private void restoreListScrollPosition() {
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			int position = prefs.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(position);
			}
		}
	}

	/**
	 * Created with the activity, so work posted to it runs on the thread that created the
	 * activity.
	 */
	private final Handler handler = new Handler();

	/**
	 * A missing key gives the default name, while a stored string that is not a constant name
	 * makes valueOf throw; null comes back only when getPrefs returns null.
	 */
	private Playlist.RepeatMode loadSavedRepeatMode() {
		SharedPreferences prefs = getPrefs();
		return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
	}

	private Playlist.ShuffleMode loadSavedShuffleMode() {
		SharedPreferences prefs = getPrefs();
		return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
	}

	/**
	 * Shared preferences file holding PLAYLIST_MODE and REPEAT_MODE.
	 */
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev397790.app670927.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * The stored mode wins; the playlist, then the service, then OFF are consulted only when
	 * loadSavedRepeatMode returns null.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.repeatMode;
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = Playlist.RepeatMode.OFF;
		}
		return repeatMode;
	}

	/**
	 * Same order as getRepeatMode, ending with SEQUENTIAL.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();
		if (shuffleMode == null) {
			if (playlist != null)
				shuffleMode = playlist.shuffleMode;
			else if (audioService != null)
				shuffleMode = audioService.getShuffleMode();
			else
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	/**
	 * Before Android M there is no runtime check, so writing settings counts as allowed.
	 */
	private boolean canWriteSettings() {
		boolean result = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			result = Settings.System.canWrite(this);
		}
		return result;
	}

	/**
	 * True when no TelephonyManager is returned; otherwise true for any phone type other than
	 * PHONE_TYPE_NONE.
	 */
	private boolean hasPhoneService() {
		boolean hasService = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			hasService = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasService;
	}

	/**
	 * True only in the fully mounted state; read-only or removed storage counts as unavailable.
	 */
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private AudioCacheApi audioCacheApi;
	/**
	 * On connect the service is pointed at "audio_cache.dat", asked to load this screen's cache
	 * file, and the rows are reconciled with refreshCache. On disconnect the flag and
	 * audioCacheApi are cleared, while audioCacheService keeps its reference.
	 */
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public final void onServiceConnected(final ComponentName className, final IBinder binder) {
			audioCacheService = (AudioCacheService) ((CacheBinder) binder).serviceRef.get();
			cacheBound = true;
			audioCacheService.setCurrentFile("audio_cache.dat");
			audioCacheService.requestLoad("Audioplayer_1588928804_a33bff905f_cache.dat");
			refreshCache();
		}

		@Override
		public final void onServiceDisconnected(final ComponentName className) {
			cacheBound = false;
			audioCacheApi = null;
		}
	};
}
