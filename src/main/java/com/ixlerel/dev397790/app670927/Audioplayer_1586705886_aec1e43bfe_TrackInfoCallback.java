package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586705886_aec1e43bfe_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1586705886_aec1e43bfe this$0;
    final AudioItem audioItem;

    Audioplayer_1586705886_aec1e43bfe_TrackInfoCallback(final Audioplayer_1586705886_aec1e43bfe audioplayer, final AudioItem ai) {
        this$0 = audioplayer;
        audioItem = ai;
    }

    @Override
    public final void onTrackInfo(final TrackInfo ti) {
        // The progress dialog is removed before the info dialog is shown so the two never appear
        // together.
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.trackInfoTitle = audioItem.title;
        if (ti != null) {
            this$0.trackInfoArtist = ti.artist;
            this$0.trackInfoAlbum = ti.album;
            this$0.trackInfoYear = ti.year;
        } else {
            // Missing track info leaves empty strings, not nulls, so the dialog fields are always
            // filled.
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = audioItem.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.pendingTrackInfoItem = null;
        this$0.showDialog(2);
    }
}
