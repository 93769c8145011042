/*
 * Receives fetched track info for one audio item and shows it in the player screen's track-info
 * dialog. It closes the progress dialog and clears the screen's running task. It then fills the
 * screen's fields from the item's title and URI and from the info's artist, album and genre. Last,
 * it sets the showing flag, clears the pending item and opens the dialog.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586706132_f19d186dcd_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1586706132_f19d186dcd activity;
    final AudioItem audioItem;

    Audioplayer_1586706132_f19d186dcd_TrackInfoCallback(Audioplayer_1586706132_f19d186dcd activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.audioItem.title;
        // A null result blanks the three fields, so values from an earlier item are not kept.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.genre;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The SHOUTcast status is always cleared, because TrackInfo gives none here.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.uri;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingTrackInfoItem = null;
        this.activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
    }
}
