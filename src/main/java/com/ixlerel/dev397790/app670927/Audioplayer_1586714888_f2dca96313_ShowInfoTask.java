package com.ixlerel.dev397790.app670927;

/**
 * Fallback without fetched tags. The title comes from the item, the artist, album, year and
 * shoutcast are blank, and the description is the item's uri.
 */
final class Audioplayer_1586714888_f2dca96313_ShowInfoTask implements Runnable {
    final Audioplayer_1586714888_f2dca96313 activity;
    final AudioItem item;

    Audioplayer_1586714888_f2dca96313_ShowInfoTask(Audioplayer_1586714888_f2dca96313 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        this.activity.trackInfoTask = null;
        // Here the pending item is cleared before the fields are filled and the flag is set, the reverse of
        // the order in the track-info callback.
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.uri;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
    }
}
