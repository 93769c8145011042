/*
 * Closes the progress dialog and shows a long toast saying the track info could not be got; it
 * holds only the screen it acts on.
 */
package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class Audioplayer_1586705886_aec1e43bfe_ErrorToast implements Runnable {
    final Audioplayer_1586705886_aec1e43bfe activity;

    Audioplayer_1586705886_aec1e43bfe_ErrorToast(final Audioplayer_1586705886_aec1e43bfe activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
