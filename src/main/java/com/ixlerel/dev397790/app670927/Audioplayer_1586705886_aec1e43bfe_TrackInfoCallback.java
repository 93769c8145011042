/*
 * Fills the screen's track-info fields from a fetched TrackInfo and the item, then swaps the
 * progress dialog for the info dialog.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586705886_aec1e43bfe_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1586705886_aec1e43bfe activity;
    final AudioItem audioItem;

    Audioplayer_1586705886_aec1e43bfe_TrackInfoCallback(final Audioplayer_1586705886_aec1e43bfe activity, final AudioItem item) {
        this.activity = activity;
        audioItem = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = audioItem.title;
        // A null result leaves artist, album and year as empty strings, the same values
        // ShowInfoTask sets.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Shoutcast text is always blank here; title and description always come from the item,
        // not from the TrackInfo.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = audioItem.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackInfoItem = null;
        activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
    }
}
