package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class Audioplayer_1588928659_6fafff9822_ErrorToast implements Runnable {

    final Audioplayer_1588928659_6fafff9822 activity;

    @Override
    public final void run() {
        activity.removeDialog(3);
        // The value 1 is Toast.LENGTH_LONG; only dialog 3 is closed here and no item dialog is
        // opened.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1588928659_6fafff9822_ErrorToast(final Audioplayer_1588928659_6fafff9822 activity) {
        this.activity = activity;
    }
}
