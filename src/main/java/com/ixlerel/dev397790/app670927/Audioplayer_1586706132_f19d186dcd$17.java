package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586706132_f19d186dcd$17 implements TrackInfoListener {
    final Audioplayer_1586706132_f19d186dcd activity;
    final AudioItem audioItem;

    Audioplayer_1586706132_f19d186dcd$17(Audioplayer_1586706132_f19d186dcd audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.audioItem = audioItem;
    }

    /**
     * Replaces progress dialog 3 with info dialog 2, filling fields from the track info or with
     * blanks when it is null.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Audioplayer_1586706132_f19d186dcd.access$5300(this.activity);
        this.activity.trackTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
            this.activity.trackGenre = trackInfo.genre;
        } else {
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
            this.activity.trackGenre = "";
        }
        // The comment is always cleared, because TrackInfo gives no comment here.
        this.activity.trackComment = "";
        this.activity.trackLocation = this.audioItem.location;
        Audioplayer_1586706132_f19d186dcd.access$5100(this.activity);
        // Set before dialog 2 is shown.
        this.activity.trackInfoShown = true;
        Audioplayer_1586706132_f19d186dcd.access$5500(this.activity);
        this.activity.showDialog(2);
    }
}
