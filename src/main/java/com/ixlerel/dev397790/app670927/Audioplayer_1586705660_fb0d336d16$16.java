package com.ixlerel.dev397790.app670927;

/**
 * Metadata fetch listener bound to one activity and one audio item.
 */
final class Audioplayer_1586705660_fb0d336d16$16
    implements MetadataFetchTask.ResultListener
{

    @Override
    public final void onResult(AudioItemInfo audioiteminfo)
    {
        Audioplayer_1586705660_fb0d336d16.access$3300(activity, item, audioiteminfo);
    }

    @Override
    public final void onStatus(String s, int i)
    {
        // Only statuses -3 and -1 record their message as the activity's fetch error; others are
        // ignored.
        if (i == -3 || i == -1)
        {
            activity.fetchErrorMessage = s;
        }
    }

    final Audioplayer_1586705660_fb0d336d16 activity;
    final AudioItem item;

    Audioplayer_1586705660_fb0d336d16$16(Audioplayer_1586705660_fb0d336d16 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
