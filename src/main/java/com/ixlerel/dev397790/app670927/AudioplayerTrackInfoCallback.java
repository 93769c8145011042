/*
 * Receives the looked-up tags for one audio item, closes the progress dialog, fills the activity's
 * track-info fields from them and opens the track-info dialog. The item's address serves as both
 * title and description.
 */
package com.ixlerel.dev397790.app670927;

final class AudioplayerTrackInfoCallback implements TrackInfoCallback {
    final Audioplayer_1586706366_9069ac9d97 activity;
    final AudioItem item;
    AudioplayerTrackInfoCallback(Audioplayer_1586706366_9069ac9d97 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.uri;
        // A null result still opens the dialog, with artist, album and year left empty rather than
        // failing.
        if (info != null) {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.genre;
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.uri;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackInfoItem = null;
        activity.showDialog(AudioActivity.DIALOG_TRACK_INFO_ID);
    }
}
