package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586714888_f2dca96313$17 implements TrackInfoCallback {
    final/* synthetic */ Audioplayer_1586714888_f2dca96313 outer;
    final/* synthetic */ AudioItem item;

    Audioplayer_1586714888_f2dca96313$17(Audioplayer_1586714888_f2dca96313 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        // Dialog 3 is removed before dialog 2 is shown with the fetched details.
        this.outer.removeDialog(3);
        Audioplayer_1586714888_f2dca96313.access$5300(this.outer);

        this.outer.infoTitle = this.item.title;
        // A null result still opens dialog 2, with empty artist, album and genre and the item's
        // own title and location.
        if(result != null) {
            this.outer.infoArtist = result.artist;
            this.outer.infoAlbum = result.album;
            this.outer.infoGenre = result.genre;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }

        this.outer.infoComment = "";
        this.outer.infoLocation = this.item.location;
        Audioplayer_1586714888_f2dca96313.access$5100(this.outer);
        // The flag is set before access$5500 runs and dialog 2 is shown.
        this.outer.trackInfoRequested = true;
        Audioplayer_1586714888_f2dca96313.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
