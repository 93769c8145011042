/*
 * Fills the activity's track info fields from the result of a lookup for one item, then shows
 * dialog 2. A null result leaves artist, album and year empty, while the title and URI still come
 * from the item.
 */
package com.ixlerel.dev397790.app670927;

final class TrackInfoLoadCallback implements TrackInfoCallback {
    final Audioplayer_1588929526_7cd10ae26e activity;
    final AudioItem audioItem;

    TrackInfoLoadCallback(Audioplayer_1588929526_7cd10ae26e activity, AudioItem item) {
        this.activity = activity;
        audioItem = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = audioItem.title;
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.genre;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        // The stream field is always blanked here, whatever the lookup returned.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.uri;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // Clearing the pending item together with the task marks the request as finished before
        // the dialog opens.
        activity.pendingTrackInfoItem = null;
        activity.showDialog(2);
    }
}
