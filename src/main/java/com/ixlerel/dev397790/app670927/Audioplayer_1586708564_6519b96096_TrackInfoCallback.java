/*
 * Copies fetched track info for one item into the player screen and opens its track-info dialog.
 * The progress dialog is removed and the running task cleared. The title and URI come from the
 * item, and artist, album and genre come from the result. SHOUTcast is blanked before the dialog
 * is shown.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586708564_6519b96096_TrackInfoCallback implements TrackInfoCallback {
	
	final Audioplayer_1586708564_6519b96096 activity;
	
	final AudioItem item;

	Audioplayer_1586708564_6519b96096_TrackInfoCallback(final Audioplayer_1586708564_6519b96096 activity, final AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
		this.activity.trackInfoTask = null;
		this.activity.trackInfoTitle = this.item.title;
		// When no info came back, the three fields are set to empty strings so nothing from an
		// earlier track is shown.
		if (trackInfo != null) {
			this.activity.trackInfoArtist = trackInfo.artist;
			this.activity.trackInfoAlbum = trackInfo.album;
			this.activity.trackInfoYear = trackInfo.genre;
		}
		else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.uri;
		this.activity.trackInfoScrollY = 0;
		// Set after the scroll reset and before the pending item is cleared, so dialog preparation
		// sees the info as loaded.
		this.activity.showingTrackInfo = true;
		this.activity.pendingTrackInfoItem = null;
		this.activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
	}
}
