package com.ixlerel.dev397790.app670927;

/**
 * Fallback that shows the item with only its title and URL and blank artist, album and genre.
 */
final class Audioplayer_1586708564_6519b96096_ShowInfoTask implements Runnable {
	
	final Audioplayer_1586708564_6519b96096 this$0;
	
	final AudioItem val$a;

	Audioplayer_1586708564_6519b96096_ShowInfoTask(final Audioplayer_1586708564_6519b96096 this$0, final AudioItem val$a) {
		super();
		this.this$0 = this$0;
		this.val$a = val$a;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		this.this$0.trackInfoTask = null;
		// Unlike the TrackInfoCallback path, the pending item is cleared here before the fields are
		// set and before showingTrackInfo becomes true.
		this.this$0.pendingTrackInfoItem = null;
		this.this$0.trackInfoTitle = this.val$a.title;
		this.this$0.trackInfoArtist = "";
		this.this$0.trackInfoAlbum = "";
		this.this$0.trackInfoYear = "";
		this.this$0.trackInfoShoutcast = "";
		this.this$0.trackInfoDescription = this.val$a.uri;
		this.this$0.trackInfoScrollY = 0;
		this.this$0.showingTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
