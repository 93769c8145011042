/*
 * Receives the result of a track-info lookup for one item, copies title, artist and album onto the
 * activity, clears the pending lookup state and opens the track info dialog.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586714538_b1f995c595_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1586714538_b1f995c595 activity;
    final AudioItem item;

    Audioplayer_1586714538_b1f995c595_TrackInfoCallback(Audioplayer_1586714538_b1f995c595 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The progress dialog is dismissed before the info dialog is shown. Missing track info
        // still opens the info dialog, with empty title, artist and album.
        this.activity.removeDialog(Audioplayer_1586714538_b1f995c595.ID_DIALOG_GETTING_TRACK_INFO);
        // The task reference is dropped as soon as the result arrives, before any field is filled.
        this.activity.trackInfoTask = null;
        if(trackInfo != null) {
            // The values are copied as they come from the TrackInfo object, with no check on each
            // field.
            this.activity.trackInfoTitle = trackInfo.title;
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
        } else {
            this.activity.trackInfoTitle = "";
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
        }

        // The Shoutcast field is always empty on this path, and the description is always the
        // item's URI.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.uri;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // The pending item is cleared only after every field has been filled, just before the
        // dialog is shown.
        this.activity.pendingTrackInfoItem = null;
        this.activity.showDialog(Audioplayer_1586714538_b1f995c595.ID_DIALOG_TRACK_INFO);
    }
}
