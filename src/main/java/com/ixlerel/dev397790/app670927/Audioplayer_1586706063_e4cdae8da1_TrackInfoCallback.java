package com.ixlerel.dev397790.app670927;

/**
 * Fills the player's info fields for one item once track info arrives and shows dialog 2.
 */
final class Audioplayer_1586706063_e4cdae8da1_TrackInfoCallback implements TrackInfoCallback {
	final AudioItem item;
	final Audioplayer_1586706063_e4cdae8da1 outer;

	Audioplayer_1586706063_e4cdae8da1_TrackInfoCallback(Audioplayer_1586706063_e4cdae8da1 main, AudioItem item) {
		outer = main;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		outer.trackInfoTask = null;
		outer.trackInfoTitle = item.title;	
		// A null trackInfo blanks artist, album and genre, so values from the previous track never
		// carry over.
		if(trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.genre;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";		
		outer.trackInfoDescription = item.description;
		outer.trackInfoScrollY = 0;
		// Set after the info fields and the scroll position, so the flag only goes up once they
		// are ready.
		outer.showingTrackInfo = true;
		
		outer.pendingTrackInfoItem = null;
		outer.showDialog(2);
	}
}
