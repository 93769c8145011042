/*
 * Receives the lookup result for one item and opens the track-info dialog. The item supplies title
 * and description, and a non-null result supplies artist, album and year. The activity's task and
 * pending-item references are cleared.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1588928998_5768f518e6_TrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1588928998_5768f518e6 activity;
    final AudioItem item;

    Audioplayer_1588928998_5768f518e6_TrackInfoCallback(Audioplayer_1588928998_5768f518e6 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is closed before dialog 2 is shown; the scroll position is reset only after every
        // field is set.
        activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.title;
        // For example, a null result for an item titled A opens the dialog with title A and empty
        // artist, album and year.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoYear = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoArtist = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        // Cleared only after showingTrackInfo is set, just before the dialog is requested.
        activity.pendingTrackInfoItem = null;
        activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
    }
}
