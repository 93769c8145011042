package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588928804_a33bff905f$17 implements TrackInfoCallback {
	final Audioplayer_1588928804_a33bff905f owner;
	final AudioItem item;

	Audioplayer_1588928804_a33bff905f$17(
			Audioplayer_1588928804_a33bff905f owner, 
			AudioItem item
	) {
		super();
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo ti) {
		// Dialog 3 is removed before dialog 2 is shown.
		owner.removeDialog(3);
		owner.currentTask = null;
		
		owner.trackInfoTitle = item.title;
		
		// A null result still shows the dialog, with the title and description taken from the item
		// and the other fields left blank.
		if (ti != null) {
			owner.trackInfoArtist = ti.artist;
			owner.trackInfoAlbum = ti.album;
			owner.trackInfoYear = ti.year;
		} else {
			// Empty strings are used instead of null, so the dialog fields always get a value.
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		
		owner.pendingTrack = null;
		owner.showDialog(2);
	}
}
