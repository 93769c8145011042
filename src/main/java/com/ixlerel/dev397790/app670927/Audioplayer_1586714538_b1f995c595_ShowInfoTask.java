/*
 * A Runnable that fills the activity's track-info fields with empty tags and the item's URI,
 * clears the outstanding lookup, and opens the track info dialog.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586714538_b1f995c595_ShowInfoTask implements Runnable {
    final Audioplayer_1586714538_b1f995c595 activity;
    final AudioItem item;

    Audioplayer_1586714538_b1f995c595_ShowInfoTask(Audioplayer_1586714538_b1f995c595 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // This fallback fills the same fields as the track-info callback but leaves every tag
        // empty, then still opens the info dialog.
        this.activity.removeDialog(Audioplayer_1586714538_b1f995c595.ID_DIALOG_GETTING_TRACK_INFO);
        // Clearing the task and the pending item marks that no track-info lookup is outstanding
        // any more.
        this.activity.trackInfoTask = null;
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTitle = "";
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoShoutcast = "";
        // The description shows the item's URI, and the scroll position starts at the top,
        // matching what the track-info callback sets.
        this.activity.trackInfoDescription = this.item.uri;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audioplayer_1586714538_b1f995c595.ID_DIALOG_TRACK_INFO);
    }
}
