/*
 * Opens the track-info dialog for one item when no metadata is available. It removes the progress
 * dialog and clears the screen's running task and pending item. The title comes from the item and
 * the description from its URI, the metadata fields are blanked, the scroll is reset, the flag is
 * set and the dialog is shown.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586708564_6519b96096_ShowInfoTask implements Runnable {
	
	final Audioplayer_1586708564_6519b96096 activity;
	
	final AudioItem item;

	Audioplayer_1586708564_6519b96096_ShowInfoTask(final Audioplayer_1586708564_6519b96096 activity, final AudioItem item) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
		this.activity.trackInfoTask = null;
		// Unlike the TrackInfoCallback path, the pending item is cleared here before the fields are
		// set and before showingTrackInfo becomes true.
		this.activity.pendingTrackInfoItem = null;
		this.activity.trackInfoTitle = this.item.title;
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.uri;
		// A zero scroll position makes the dialog open at the top for the new item.
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
	}
}
