package com.ixlerel.dev397790.app670927;

/**
 * Shows the info dialog with only the item's location, leaving all tag fields empty.
 */
final class Audioplayer_1588929325_868b8c8467_ShowInfoTask implements Runnable {
    final Audioplayer_1588929325_868b8c8467 player;
    final AudioItem item;

    Audioplayer_1588929325_868b8c8467_ShowInfoTask(Audioplayer_1588929325_868b8c8467 this$0, AudioItem item) {
        this.player = this$0;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.trackInfoTask = null;
        // Cleared before the fields are filled here, whereas the track-info callback clears it after
        // setting showingTrackInfo.
        this.player.pendingTrackInfoItem = null;
        this.player.trackInfoTitle = "";
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.uri;
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
