/*
 * Runnable that shows track details without looked-up metadata. It removes dialog 3, clears the
 * pending task and item, and fills the title and description from the item's title and URI. It
 * blanks the other fields and then opens dialog 2.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586705660_fb0d336d16_ShowInfoTask
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        // Cleared before the fields are filled and before showingTrackInfo is set.
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.title;
        activity.trackInfoAlbum = "";
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.uri;
        activity.trackInfoScrollY = 0;
        // Set just before showDialog(2), so the flag is already true when the dialog is built.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audioplayer_1586705660_fb0d336d16 activity;
    final AudioItem item;

    Audioplayer_1586705660_fb0d336d16_ShowInfoTask(Audioplayer_1586705660_fb0d336d16 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
