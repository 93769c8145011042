package com.ixlerel.dev397790.app670927;

/**
 * Opens the info dialog with only the track's address, with no tag lookup; artist, album, genre and
 * SHOUTcast status are empty.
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
        activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.uri;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.uri;
        activity.trackInfoScrollY = 0;
        // Set before showDialog so dialog 2 sees complete data.
        activity.showingTrackInfo = true;
        activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
    }
}
