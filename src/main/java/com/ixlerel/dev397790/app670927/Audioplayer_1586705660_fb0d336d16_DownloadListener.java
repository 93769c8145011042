/*
 * Carries download outcomes for one audio item back to the player activity it was built with. A
 * result goes with the item to showTrackInfo. An error may store the failing address in the
 * activity's lastBadHtml.
 */
package com.ixlerel.dev397790.app670927;

final class Audioplayer_1586705660_fb0d336d16_DownloadListener
    implements DownloadManager.DownloadListener
{

    @Override
    public final void onResult(DownloadResult result)
    {
        activity.showTrackInfo(item, result);
    }

    @Override
    public final void onError(String address, int status)
    {
        // Only these two statuses record the address as the activity's fetch error; others are
        // ignored.
        if (status == DownloadManager.STATUS_NOT_A_STATUS_PAGE || status == DownloadManager.STATUS_FAILED)
        {
            // Overwrites any earlier stored address.
            activity.lastBadHtml = address;
        }
    }

    final Audioplayer_1586705660_fb0d336d16 activity;
    final AudioItem item;

    Audioplayer_1586705660_fb0d336d16_DownloadListener(Audioplayer_1586705660_fb0d336d16 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
