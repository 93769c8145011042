package com.ixlerel.dev397790.app670927;

/**
 * Shows info for one item with only its title and description, leaving artist, album, genre and
 * comment empty.
 */
final class Audioplayer_1586706063_e4cdae8da1_ReloadTask implements Runnable {
	final AudioItem item;
	final Audioplayer_1586706063_e4cdae8da1 outer;

	Audioplayer_1586706063_e4cdae8da1_ReloadTask(Audioplayer_1586706063_e4cdae8da1 main, AudioItem item) {
		outer = main;
		this.item = item;
	}
	@Override
	public final void run() {
		outer.removeDialog(3);
		outer.trackInfoTask = null;
		outer.pendingTrackInfoItem = null;
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";		
		outer.trackInfoDescription = item.description;
		
		outer.trackInfoScrollY = 0;
		outer.showingTrackInfo = true;
		
		outer.showDialog(2);
	}
}
