package com.ixlerel.dev397790.app670927;

/**
 * Fills the player's track-info fields from the lookup and then shows the info dialog.
 */
final class Audioplayer_1588929325_868b8c8467_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1588929325_868b8c8467 player;
    final AudioItem item;

    Audioplayer_1588929325_868b8c8467_TrackInfoCallback(Audioplayer_1588929325_868b8c8467 this$0, AudioItem item) {
        this.player = this$0;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before showing dialog 2 with the collected values.
        this.player.removeDialog(3);
        this.player.trackInfoTask = null;
        if (trackInfo != null) {
            this.player.trackInfoTitle = trackInfo.title;
            this.player.trackInfoArtist = trackInfo.artist;
            this.player.trackInfoAlbum = trackInfo.album;
        }
        else {
            this.player.trackInfoTitle = "";
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.uri;
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.pendingTrackInfoItem = null;
        this.player.showDialog(2);
    }
}
