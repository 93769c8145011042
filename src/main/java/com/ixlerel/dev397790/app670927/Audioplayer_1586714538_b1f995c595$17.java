package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586714538_b1f995c595$17 implements TrackInfoCallback {
    final Audioplayer_1586714538_b1f995c595 activity;
    final AudioItem item;

    Audioplayer_1586714538_b1f995c595$17(Audioplayer_1586714538_b1f995c595 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is dismissed before the info dialog 2 is shown. Missing track info still opens
        // dialog 2, with empty title, artist and album.
        this.activity.removeDialog(3);
        Audioplayer_1586714538_b1f995c595.access$5300(this.activity);
        this.activity.trackUri = this.item.uri;
        if(trackInfo != null) {
            this.activity.trackTitle = trackInfo.title;
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
        } else {
            this.activity.trackTitle = "";
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
        }

        this.activity.trackComment = "";
        this.activity.trackName = this.item.name;
        Audioplayer_1586714538_b1f995c595.access$5100(this.activity);
        // The ready flag is set only after all track fields are filled.
        this.activity.trackInfoReady = true;
        Audioplayer_1586714538_b1f995c595.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
