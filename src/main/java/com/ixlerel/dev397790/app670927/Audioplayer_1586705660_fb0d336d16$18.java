package com.ixlerel.dev397790.app670927;

/**
 * Shows the info dialog for the item with only title and path, all other fields blank.
 */
final class Audioplayer_1586705660_fb0d336d16$18
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audioplayer_1586705660_fb0d336d16.access$5300(activity);
        // Called before the fields are filled and before infoLoaded is set.
        Audioplayer_1586705660_fb0d336d16.access$5500(activity);
        activity.infoTitle = item.title;
        activity.infoAlbum = "";
        activity.infoArtist = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoPath = item.path;
        Audioplayer_1586705660_fb0d336d16.access$5100(activity);
        activity.infoLoaded = true;
        activity.showDialog(2);
    }

    final Audioplayer_1586705660_fb0d336d16 activity;
    final AudioItem item;

    Audioplayer_1586705660_fb0d336d16$18(Audioplayer_1586705660_fb0d336d16 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
