/*
 * Receives the lookup result for one item and shows it in dialog 2. It closes dialog 3, drops the
 * task reference, and takes the title and description from the item and the tags from the result.
 * It sets showingTrackInfo, then clears the pending item just before opening the dialog.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588928659_6fafff9822_TrackInfoCallback implements TrackInfoCallback {

    final Audioplayer_1588928659_6fafff9822 activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.title;

        // A null result blanks artist, album and year, so dialog 2 still opens with the item's own
        // title and description.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.genre;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;

        // remember that the item dialog is being opened
        activity.showingTrackInfo = true;

        activity.pendingTrackInfoItem = null;
        activity.showDialog(2);
    }

    Audioplayer_1588928659_6fafff9822_TrackInfoCallback(final Audioplayer_1588928659_6fafff9822 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
}
