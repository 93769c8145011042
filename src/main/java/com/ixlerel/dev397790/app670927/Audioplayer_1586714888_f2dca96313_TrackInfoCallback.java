package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586714888_f2dca96313_TrackInfoCallback implements TrackInfoCallback {
    final/* synthetic */ Audioplayer_1586714888_f2dca96313 outer;
    final/* synthetic */ AudioItem item;

    Audioplayer_1586714888_f2dca96313_TrackInfoCallback(Audioplayer_1586714888_f2dca96313 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        // Dialog 3 is removed before dialog 2 is shown with the fetched details.
        this.outer.removeDialog(3);
        this.outer.trackInfoTask = null;

        this.outer.trackInfoTitle = this.item.title;
        // A null result still opens dialog 2, with empty artist, album and genre and the item's
        // own title and location.
        if(result != null) {
            this.outer.trackInfoArtist = result.artist;
            this.outer.trackInfoAlbum = result.album;
            this.outer.trackInfoYear = result.genre;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }

        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.uri;
        this.outer.trackInfoScrollY = 0;
        // The flag is set before the pending item is cleared and dialog 2 is shown.
        this.outer.showingTrackInfo = true;
        this.outer.pendingTrackInfoItem = null;
        this.outer.showDialog(2);
    }
}
