/*
 * Closes dialog 3 and shows a long toast that track info could not be fetched; it holds no item,
 * so the message is generic.
 */
package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
    final Audioplayer_1588929526_7cd10ae26e activity;

    ToastErrorRunnable(Audioplayer_1588929526_7cd10ae26e activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
