package com.ixlerel.dev397790.app670927;

/**
 * On track info, closes dialog 3, fills the info fields and opens dialog 2.
 */
final class Audioplayer_1586705660_fb0d336d16$17
    implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audioplayer_1586705660_fb0d336d16.access$5300(activity);
        activity.infoTitle = item.title;
        // A null result still shows the dialog, with blank album, artist and year.
        if (trackinfo != null)
        {
            activity.infoAlbum = trackinfo.album;
            activity.infoArtist = trackinfo.artist;
            activity.infoYear = trackinfo.year;
        } else
        {
            activity.infoAlbum = "";
            activity.infoArtist = "";
            activity.infoYear = "";
        }
        // The comment field is always cleared; title and path come from the item, not the track
        // info.
        activity.infoComment = "";
        activity.infoPath = item.path;
        Audioplayer_1586705660_fb0d336d16.access$5100(activity);
        // Set before access$5500 runs, unlike the runnable $18, which calls it before the fields
        // are filled.
        activity.infoLoaded = true;
        Audioplayer_1586705660_fb0d336d16.access$5500(activity);
        activity.showDialog(2);
    }

    final Audioplayer_1586705660_fb0d336d16 activity;
    final AudioItem item;

    Audioplayer_1586705660_fb0d336d16$17(Audioplayer_1586705660_fb0d336d16 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
