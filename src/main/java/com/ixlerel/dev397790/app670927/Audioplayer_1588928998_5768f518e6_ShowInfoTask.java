/*
 * Runnable that opens the track-info dialog for an item with no looked-up tags. It removes the
 * progress dialog, clears the task and pending-item references, and takes the title and
 * description from the item. It blanks year, album, artist and the SHOUTcast field, then marks the
 * dialog as showing.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588928998_5768f518e6_ShowInfoTask implements Runnable {
    final Audioplayer_1588928998_5768f518e6 activity;
    final AudioItem item;

    Audioplayer_1588928998_5768f518e6_ShowInfoTask(Audioplayer_1588928998_5768f518e6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.title;
        activity.trackInfoYear = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoArtist = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
    }
}
