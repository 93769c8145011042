package com.ixlerel.dev397790.app670927;

/**
 * Shows info for one item with only its title and description, leaving artist, album, year and
 * SHOUTcast status empty.
 */
final class Audioplayer_1586706063_e4cdae8da1_ShowInfoTask implements Runnable {
	final AudioItem item;
	final Audioplayer_1586706063_e4cdae8da1 activity;

	Audioplayer_1586706063_e4cdae8da1_ShowInfoTask(Audioplayer_1586706063_e4cdae8da1 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void run() {
		// Dialog ids 3 and 2 are written as literals here, while the other players pass the
		// AudioActivity constants for these two steps.
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		activity.pendingTrackInfoItem = null;
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";		
		activity.trackInfoDescription = item.description;
		
		// Scroll resets to the top for every item.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		
		activity.showDialog(2);
	}
}
