/*
 * Runnable that closes dialog 3 on the held activity and shows the unable_to_get_track_info string
 * as a long toast, leaving every track-info field on the activity unchanged.
 */
package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class Audioplayer_1588928659_6fafff9822_ErrorToast implements Runnable {

    final Audioplayer_1588928659_6fafff9822 activity;

    @Override
    public final void run() {
        activity.removeDialog(3);
        // Only dialog 3 is closed here; no item dialog is opened.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1588928659_6fafff9822_ErrorToast(final Audioplayer_1588928659_6fafff9822 activity) {
        this.activity = activity;
    }
}
