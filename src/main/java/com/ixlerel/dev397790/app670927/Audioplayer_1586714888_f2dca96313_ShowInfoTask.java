package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586714888_f2dca96313_ShowInfoTask implements Runnable {
    final/* synthetic */ Audioplayer_1586714888_f2dca96313 outer;
    final/* synthetic */ AudioItem item;

    Audioplayer_1586714888_f2dca96313_ShowInfoTask(Audioplayer_1586714888_f2dca96313 activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.trackInfoTask = null;
        // Here the pending item is cleared before the fields are filled and the flag is set, the reverse of
        // the order in the track-info callback.
        this.outer.pendingTrackInfoItem = null;
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.uri;
        this.outer.trackInfoScrollY = 0;
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
