/*
 * Callback that moves track info for one item into the activity's fields, clears the running task,
 * and opens dialog 2 after closing dialog 3. Title and description always come from the item;
 * artist, album and year come from the callback when it supplies info.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586706063_e4cdae8da1_TrackInfoCallback implements TrackInfoCallback {
	final AudioItem item;
	final Audioplayer_1586706063_e4cdae8da1 activity;

	Audioplayer_1586706063_e4cdae8da1_TrackInfoCallback(Audioplayer_1586706063_e4cdae8da1 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.title;	
		// A null trackInfo leaves artist, album and year as empty strings rather than null.
		if(trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.genre;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";		
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		// Set after the info fields and the scroll position, so the flag only goes up once they
		// are ready.
		activity.showingTrackInfo = true;
		
		// The pending item is cleared only after the fields are filled, just before the dialog
		// opens.
		activity.pendingTrackInfoItem = null;
		activity.showDialog(2);
	}
}
