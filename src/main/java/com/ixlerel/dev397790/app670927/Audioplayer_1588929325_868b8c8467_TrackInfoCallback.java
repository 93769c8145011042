/*
 * Receives the lookup result for one item and opens the track-info dialog. Title, artist and album
 * come from a non-null result and are blanked for null. The description always holds the item's
 * uri.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588929325_868b8c8467_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1588929325_868b8c8467 activity;
    final AudioItem item;

    Audioplayer_1588929325_868b8c8467_TrackInfoCallback(Audioplayer_1588929325_868b8c8467 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        this.activity.trackInfoTask = null;
        if (trackInfo != null) {
            this.activity.trackInfoTitle = trackInfo.title;
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
        }
        else {
            this.activity.trackInfoTitle = "";
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
        }
        // The SHOUTcast field is cleared whatever the result holds.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.uri;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // Cleared after showingTrackInfo is set, right before the dialog is requested.
        this.activity.pendingTrackInfoItem = null;
        this.activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
    }
}
