/*
 * A Runnable that closes the getting-track-info progress dialog on the activity and then shows a
 * long toast saying the track info could not be obtained.
 */
package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class Audioplayer_1586714538_b1f995c595_ErrorToast implements Runnable {
    final Audioplayer_1586714538_b1f995c595 activity;

    Audioplayer_1586714538_b1f995c595_ErrorToast(Audioplayer_1586714538_b1f995c595 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audioplayer_1586714538_b1f995c595.ID_DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
