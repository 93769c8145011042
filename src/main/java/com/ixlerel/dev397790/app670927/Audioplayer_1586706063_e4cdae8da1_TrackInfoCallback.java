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
		outer.resetPlayer();
		outer.infoTitle = item.title;	
		// A null trackInfo blanks artist, album and genre, so values from the previous track never
		// carry over.
		if(trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoGenre = trackInfo.genre;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";		
		outer.infoDescription = item.description;
		outer.updatePlaybackInfo();
		// Set after updatePlaybackInfo, so the flag only goes up once the display has been
		// refreshed.
		outer.trackInfoUpdated = true;
		
		outer.enableTrackActions();
		outer.showDialog(2);
	}
}
