/*
 * Receives the lookup result for one item and opens dialog 2. Dialog 3 is closed and currentTask
 * cleared; the item supplies title and description, and the result supplies artist, album and
 * year. pendingTrack is cleared only after showingTrackInfo is set.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588928804_a33bff905f_TrackInfoCallback implements TrackInfoCallback {
	final Audioplayer_1588928804_a33bff905f activity;
	final AudioItem item;

	Audioplayer_1588928804_a33bff905f_TrackInfoCallback(
			Audioplayer_1588928804_a33bff905f activity, 
			AudioItem item
	) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.currentTask = null;
		
		activity.trackInfoTitle = item.title;
		
		// With a null result the three tag fields become empty strings and the dialog still opens.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		
		activity.pendingTrack = null;
		activity.showDialog(2);
	}
}
