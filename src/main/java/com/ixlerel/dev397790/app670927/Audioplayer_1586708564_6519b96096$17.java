package com.ixlerel.dev397790.app670927;

/**
 * Fills the player's track fields from fetched info, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1586708564_6519b96096$17 implements TrackInfoCallback {
	
	final Audioplayer_1586708564_6519b96096 this$0;
	
	final AudioItem val$a;

	Audioplayer_1586708564_6519b96096$17(final Audioplayer_1586708564_6519b96096 this$0, final AudioItem val$a) {
		super();
		this.this$0 = this$0;
		this.val$a = val$a;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.this$0.removeDialog(3);
		Audioplayer_1586708564_6519b96096.clearTrackInfo(this.this$0);
		this.this$0.itemTitle = this.val$a.title;
		// When no info comes back, empty strings are used instead of nulls, so the display code
		// never gets a null field.
		if (trackInfo != null) {
			this.this$0.artist = trackInfo.artist;
			this.this$0.album = trackInfo.album;
			this.this$0.genre = trackInfo.genre;
		}
		else {
			this.this$0.artist = "";
			this.this$0.album = "";
			this.this$0.genre = "";
		}
		this.this$0.extraInfo = "";
		this.this$0.itemUrl = this.val$a.url;
		Audioplayer_1586708564_6519b96096.updateTrackDisplay(this.this$0);
		// Set after updateTrackDisplay and before prepareDialog, so dialog preparation sees the
		// info as loaded.
		this.this$0.infoLoaded = true;
		Audioplayer_1586708564_6519b96096.prepareDialog(this.this$0);
		this.this$0.showDialog(2);
	}
}
