package com.ixlerel.dev397790.app670927;

/**
 * Fallback that shows dialog 2 with only title and location when no track info is available.
 */
final class Audioplayer_1586706132_f19d186dcd$18 implements Runnable {
    final Audioplayer_1586706132_f19d186dcd activity;
    final AudioItem audioItem;

    Audioplayer_1586706132_f19d186dcd$18(Audioplayer_1586706132_f19d186dcd audioplayer, AudioItem audioItem) {
        this.activity = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1586706132_f19d186dcd.access$5300(this.activity);
        Audioplayer_1586706132_f19d186dcd.access$5500(this.activity);
        this.activity.trackTitle = this.audioItem.title;
        // Fields are blanked so values from an earlier track are not shown.
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackGenre = "";
        this.activity.trackComment = "";
        this.activity.trackLocation = this.audioItem.location;
        Audioplayer_1586706132_f19d186dcd.access$5100(this.activity);
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
