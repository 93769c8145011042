/*
 * Receives the lookup result for one item and opens the track-info dialog. The description always
 * comes from the item's uri. Title, artist and album come from the result, or are blanked when it
 * is null.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588929092_fbfdcb352e_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1588929092_fbfdcb352e activity;
    final AudioItem item;

    Audioplayer_1588929092_fbfdcb352e_TrackInfoCallback(final Audioplayer_1588929092_fbfdcb352e activity, final AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // The progress dialog is removed and the task reference cleared before any field is
        // written.
        this.activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoDescription = this.item.uri;
        if (trackInfo != null) {
            this.activity.trackInfoTitle = trackInfo.title;
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
        } else {
            this.activity.trackInfoTitle = "";
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
        }

        // No SHOUTcast status is read from trackInfo, so it is always cleared.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // Cleared after showingTrackInfo is set, just before the dialog is requested.
        this.activity.pendingTrackInfoItem = null;
        this.activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
    }
}
