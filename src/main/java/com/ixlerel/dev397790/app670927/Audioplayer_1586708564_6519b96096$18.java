package com.ixlerel.dev397790.app670927;

/**
 * Fallback that shows the item with only its title and URL and blank artist, album and genre.
 */
final class Audioplayer_1586708564_6519b96096$18 implements Runnable {
	
	final Audioplayer_1586708564_6519b96096 this$0;
	
	final AudioItem val$a;

	Audioplayer_1586708564_6519b96096$18(final Audioplayer_1586708564_6519b96096 this$0, final AudioItem val$a) {
		super();
		this.this$0 = this$0;
		this.val$a = val$a;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(3);
		Audioplayer_1586708564_6519b96096.clearTrackInfo(this.this$0);
		// Unlike the TrackInfoCallback path, prepareDialog runs here before the fields are set and
		// before infoLoaded becomes true.
		Audioplayer_1586708564_6519b96096.prepareDialog(this.this$0);
		this.this$0.itemTitle = this.val$a.title;
		this.this$0.artist = "";
		this.this$0.album = "";
		this.this$0.genre = "";
		this.this$0.extraInfo = "";
		this.this$0.itemUrl = this.val$a.url;
		Audioplayer_1586708564_6519b96096.updateTrackDisplay(this.this$0);
		this.this$0.infoLoaded = true;
		this.this$0.showDialog(2);
	}
}
