package com.ixlerel.dev397790.app670927;

/**
 * Opens the info dialog with only name and URL, with no tag lookup; artist, album, genre and
 * comment are empty.
 */
final class AudioplayerShowInfoTask implements Runnable {
    final Audioplayer_1586706366_9069ac9d97 activity;
    final AudioItem item;
    AudioplayerShowInfoTask(Audioplayer_1586706366_9069ac9d97 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        activity.removeDialog(3);
        com.ixlerel.dev397790.app670927.Audioplayer_1586706366_9069ac9d97.access$5300(activity);
        com.ixlerel.dev397790.app670927.Audioplayer_1586706366_9069ac9d97.access$5500(activity);
        activity.trackName = item.name;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackUrl = item.url;
        com.ixlerel.dev397790.app670927.Audioplayer_1586706366_9069ac9d97.access$5100(activity);
        // Set before showDialog so dialog 2 sees complete data.
        activity.infoReady = true;
        activity.showDialog(2);
    }
}
