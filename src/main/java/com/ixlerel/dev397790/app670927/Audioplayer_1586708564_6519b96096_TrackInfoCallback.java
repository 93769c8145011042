package com.ixlerel.dev397790.app670927;

/**
 * Fills the player's track fields from fetched info, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1586708564_6519b96096_TrackInfoCallback implements TrackInfoCallback {
	
	final Audioplayer_1586708564_6519b96096 this$0;
	
	final AudioItem val$a;

	Audioplayer_1586708564_6519b96096_TrackInfoCallback(final Audioplayer_1586708564_6519b96096 this$0, final AudioItem val$a) {
		super();
		this.this$0 = this$0;
		this.val$a = val$a;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		this.this$0.trackInfoTask = null;
		this.this$0.trackInfoTitle = this.val$a.title;
		// When no info comes back, empty strings are used instead of nulls, so the display code
		// never gets a null field.
		if (trackInfo != null) {
			this.this$0.trackInfoArtist = trackInfo.artist;
			this.this$0.trackInfoAlbum = trackInfo.album;
			this.this$0.trackInfoYear = trackInfo.genre;
		}
		else {
			this.this$0.trackInfoArtist = "";
			this.this$0.trackInfoAlbum = "";
			this.this$0.trackInfoYear = "";
		}
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$a.uri;
		this.this$0.trackInfoScrollY = 0;
		// Set after the scroll reset and before the pending item is cleared, so dialog preparation
		// sees the info as loaded.
		this.this$0.showingTrackInfo = true;
		this.this$0.pendingTrackInfoItem = null;
		this.this$0.showDialog(2);
	}
}
