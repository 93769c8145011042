package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588929092_fbfdcb352e$17 implements TrackInfoCallback {
    final Audioplayer_1588929092_fbfdcb352e outer;
    final AudioItem item;

    Audioplayer_1588929092_fbfdcb352e$17(final Audioplayer_1588929092_fbfdcb352e activity, final AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    /**
     * Dialog 3 is dismissed and dialog 2 is opened with the fields filled in below. A null
     * trackInfo produces empty strings instead of nulls.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1588929092_fbfdcb352e.access$5300(this.outer);
        this.outer.infoPath = this.item.path;
        if (trackInfo != null) {
            this.outer.infoTitle = trackInfo.title;
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
        } else {
            this.outer.infoTitle = "";
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
        }

        // No comment is read from trackInfo, so it is always cleared.
        this.outer.infoComment = "";
        this.outer.infoType = this.item.type;
        Audioplayer_1588929092_fbfdcb352e.access$5100(this.outer);
        // Set before dialog 2 is shown so that it opens with the fields already filled in.
        this.outer.infoLoaded = true;
        Audioplayer_1588929092_fbfdcb352e.access$5500(this.outer);
        this.outer.showDialog(2);
    }
}
