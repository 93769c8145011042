/*
 * Runnable that opens dialog 2 for one item with no looked-up tags. It closes dialog 3, clears the
 * task and pending-item references, and takes the title and description from the item. It then
 * blanks the other info fields and marks the dialog as showing.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588928659_6fafff9822_ShowInfoTask implements Runnable {

    final Audioplayer_1588928659_6fafff9822 activity;
    final AudioItem item;

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.title;

        // no track info available
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";

        activity.trackInfoShoutcast = "";

        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;

        // remember that the item dialog is being opened
        activity.showingTrackInfo = true;

        // Every field is already set when dialog 2 is requested.
        activity.showDialog(2);
    }

    Audioplayer_1588928659_6fafff9822_ShowInfoTask(final Audioplayer_1588928659_6fafff9822 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
