/*
 * Shows the track-info dialog for one audio item when no metadata was fetched. It closes the
 * progress dialog and clears the screen's running task and pending item. It takes the title from
 * the item and the description from the item's URI, blanks the other fields, resets the scroll and
 * shows the dialog.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586706132_f19d186dcd_ShowInfoTask implements Runnable {
    final Audioplayer_1586706132_f19d186dcd activity;
    final AudioItem audioItem;

    Audioplayer_1586706132_f19d186dcd_ShowInfoTask(Audioplayer_1586706132_f19d186dcd activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        this.activity.trackInfoTask = null;
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.audioItem.title;
        // Empty strings rather than null replace any artist, album or year left from an earlier
        // item.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.uri;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
    }
}
