package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588929092_fbfdcb352e_ShowInfoTask implements Runnable {
    final Audioplayer_1588929092_fbfdcb352e outer;
    final AudioItem item;

    Audioplayer_1588929092_fbfdcb352e_ShowInfoTask(final Audioplayer_1588929092_fbfdcb352e activity, final AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.trackInfoTask = null;
        this.outer.pendingTrackInfoItem = null;
        this.outer.trackInfoDescription = this.item.uri;
        this.outer.trackInfoTitle = "";
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoScrollY = 0;
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
