package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588928804_a33bff905f$18 implements Runnable {
	final Audioplayer_1588928804_a33bff905f owner;
	final AudioItem item;

	Audioplayer_1588928804_a33bff905f$18(
			Audioplayer_1588928804_a33bff905f owner, 
			AudioItem item
	) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void run() {
		owner.removeDialog(3);
		owner.currentTask = null;
		// Unlike the callback path, the pending track is cleared before the fields are filled;
		// the scroll position is reset once they are.
		owner.pendingTrack = null;
		
		// Shows only the item's own title and description, with every fetched field left blank.
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		
		owner.showDialog(2);
	}
}
