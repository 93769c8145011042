/*
 * Runnable that opens the track-info dialog for an item with no looked-up tags. It removes the
 * progress dialog, clears the task and pending-item references, and puts the item's uri in the
 * description. It blanks title, artist, album and the SHOUTcast field, resets the scroll offset to
 * 0 and marks the dialog as showing.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588929092_fbfdcb352e_ShowInfoTask implements Runnable {
    final Audioplayer_1588929092_fbfdcb352e activity;
    final AudioItem item;

    Audioplayer_1588929092_fbfdcb352e_ShowInfoTask(final Audioplayer_1588929092_fbfdcb352e activity, final AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        this.activity.trackInfoTask = null;
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoDescription = this.item.uri;
        this.activity.trackInfoTitle = "";
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
    }
}
