package com.ixlerel.dev397790.app670927;

/**
 * Runs when track info lookup finishes: closes dialog 3, fills the info fields and opens dialog 2.
 */
final class AudioplayerTrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1586706366_9069ac9d97 activity;
    final AudioItem item;
    AudioplayerTrackInfoCallback(Audioplayer_1586706366_9069ac9d97 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        com.ixlerel.dev397790.app670927.Audioplayer_1586706366_9069ac9d97.access$5300(activity);
        activity.trackName = item.name;
        // A null info still opens the dialog, with artist, album and genre left empty.
        if (info != null) {
            activity.trackArtist = info.artist;
            activity.trackAlbum = info.album;
            activity.trackGenre = info.genre;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackUrl = item.url;
        com.ixlerel.dev397790.app670927.Audioplayer_1586706366_9069ac9d97.access$5100(activity);
        // Set before dialog 2 is shown so the dialog can rely on the fields above.
        activity.infoReady = true;
        com.ixlerel.dev397790.app670927.Audioplayer_1586706366_9069ac9d97.access$5500(activity);
        activity.showDialog(2);
    }
}
