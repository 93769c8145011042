package com.ixlerel.dev397790.app670927;

/**
 * Shows the info dialog with only the item's location, leaving all tag fields empty.
 */
final class Audioplayer_1588929325_868b8c8467_ShowInfoTask implements Runnable {
    final Audioplayer_1588929325_868b8c8467 activity;
    final AudioItem item;

    Audioplayer_1588929325_868b8c8467_ShowInfoTask(Audioplayer_1588929325_868b8c8467 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // removeDialog discards the progress dialog rather than only hiding it, so a later
        // showDialog creates it afresh.
        this.activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        this.activity.trackInfoTask = null;
        // Cleared before the fields are filled here, whereas the track-info callback clears it after
        // setting showingTrackInfo.
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTitle = "";
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoShoutcast = "";
        // Without a lookup only the item's address is known, so it stands as the description.
        this.activity.trackInfoDescription = this.item.uri;
        // Each track's info starts from scroll position 0.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
    }
}
