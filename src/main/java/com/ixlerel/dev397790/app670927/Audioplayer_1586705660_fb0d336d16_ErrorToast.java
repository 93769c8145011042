/*
 * Runnable that removes the activity's dialog 3 and shows a long toast saying that track info
 * could not be fetched.
 */
package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class Audioplayer_1586705660_fb0d336d16_ErrorToast
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1586705660_fb0d336d16 activity;

    Audioplayer_1586705660_fb0d336d16_ErrorToast(Audioplayer_1586705660_fb0d336d16 activity)
    {
        this.activity = activity;
    }
}
