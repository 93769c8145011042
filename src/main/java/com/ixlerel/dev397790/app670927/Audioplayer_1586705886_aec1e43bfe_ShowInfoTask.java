/*
 * Shows the track-info dialog from the item alone: its title and description, the other fields
 * blank, scroll at the top, and the task and pending item cleared.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586705886_aec1e43bfe_ShowInfoTask implements Runnable {
    final Audioplayer_1586705886_aec1e43bfe activity;
    final AudioItem audioItem;

    Audioplayer_1586705886_aec1e43bfe_ShowInfoTask(final Audioplayer_1586705886_aec1e43bfe activity, final AudioItem item) {
        this.activity = activity;
        audioItem = item;
    }

    @Override
    public final void run() {
        // The progress dialog goes first; the info dialog opens only after every field is set.
        activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = audioItem.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
    }
}
