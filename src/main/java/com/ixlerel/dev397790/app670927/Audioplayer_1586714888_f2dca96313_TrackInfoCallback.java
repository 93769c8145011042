/*
 * Receives fetched track info for one item and opens the player screen's track-info dialog with
 * it. It removes the progress dialog and clears the running task. It takes the title and URI from
 * the item and artist, album and genre from the result, blanks SHOUTcast, resets the scroll and
 * then shows the dialog.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586714888_f2dca96313_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1586714888_f2dca96313 activity;
    final AudioItem item;

    Audioplayer_1586714888_f2dca96313_TrackInfoCallback(Audioplayer_1586714888_f2dca96313 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        this.activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        this.activity.trackInfoTask = null;

        this.activity.trackInfoTitle = this.item.title;
        // A null result leaves the three fields as empty strings, so no value from a previous item
        // is kept.
        if(result != null) {
            this.activity.trackInfoArtist = result.artist;
            this.activity.trackInfoAlbum = result.album;
            this.activity.trackInfoYear = result.genre;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.uri;
        this.activity.trackInfoScrollY = 0;
        // The flag is set before the pending item is cleared and dialog 2 is shown.
        this.activity.showingTrackInfo = true;
        this.activity.pendingTrackInfoItem = null;
        this.activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
    }
}
