package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588928998_5768f518e6_ShowInfoTask implements Runnable {
    final Audioplayer_1588928998_5768f518e6 outer;
    final AudioItem item;

    Audioplayer_1588928998_5768f518e6_ShowInfoTask(Audioplayer_1588928998_5768f518e6 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    /**
     * Shows the track info dialog from the item's title and description alone, with every other
     * field left blank.
     */
    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.pendingTrackInfoItem = null;
        outer.trackInfoTitle = item.title;
        outer.trackInfoYear = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoArtist = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
