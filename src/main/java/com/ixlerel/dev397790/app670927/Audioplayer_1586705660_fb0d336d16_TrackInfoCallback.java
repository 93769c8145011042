package com.ixlerel.dev397790.app670927;

/**
 * On track info, closes dialog 3, fills the info fields and opens dialog 2.
 */
final class Audioplayer_1586705660_fb0d336d16_TrackInfoCallback
    implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 is closed and the finished task dropped first.
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.title;
        // A null result still shows the dialog, with blank album, artist and year.
        if (trackInfo != null)
        {
            // The values are copied as they come from the track info.
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoYear = trackInfo.year;
        } else
        {
            activity.trackInfoAlbum = "";
            activity.trackInfoArtist = "";
            activity.trackInfoYear = "";
        }
        // The SHOUTcast status field is always cleared; title and path come from the item, not the
        // track info.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.uri;
        activity.trackInfoScrollY = 0;
        // Set before the pending item is cleared, unlike ShowInfoTask, which clears it before the
        // fields are filled.
        activity.showingTrackInfo = true;
        activity.pendingTrackInfoItem = null;
        // Dialog 2 opens only after every field is set and the pending item is cleared.
        activity.showDialog(2);
    }

    final Audioplayer_1586705660_fb0d336d16 activity;
    final AudioItem item;

    Audioplayer_1586705660_fb0d336d16_TrackInfoCallback(Audioplayer_1586705660_fb0d336d16 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
