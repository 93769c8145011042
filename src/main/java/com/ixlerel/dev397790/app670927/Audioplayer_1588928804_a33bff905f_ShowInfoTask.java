package com.ixlerel.dev397790.app670927;

/**
 * Fallback for one item that opens dialog 2 without any fetched tags.
 */
final class Audioplayer_1588928804_a33bff905f_ShowInfoTask implements Runnable {
	final Audioplayer_1588928804_a33bff905f activity;
	final AudioItem item;

	Audioplayer_1588928804_a33bff905f_ShowInfoTask(
			Audioplayer_1588928804_a33bff905f activity, 
			AudioItem item
	) {
		super();
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		// currentTask is cleared here as in the callback path, so no lookup stays recorded once
		// the dialog opens.
		activity.currentTask = null;
		// Unlike the callback path, the pending track is cleared before the fields are filled;
		// the scroll position is reset once they are.
		activity.pendingTrack = null;
		
		// Shows only the item's own title and description, with every fetched field left blank.
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		// The flag is set only after every field, just before dialog 2 is shown.
		activity.showingTrackInfo = true;
		
		activity.showDialog(2);
	}
}
