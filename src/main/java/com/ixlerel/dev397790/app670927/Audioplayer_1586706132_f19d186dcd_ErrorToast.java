/*
 * Runs on the player screen when track info cannot be fetched. It closes the progress dialog, then
 * shows a long toast with the unable-to-get-track-info message.
 */
package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class Audioplayer_1586706132_f19d186dcd_ErrorToast implements Runnable {
    final Audioplayer_1586706132_f19d186dcd activity;

    Audioplayer_1586706132_f19d186dcd_ErrorToast(Audioplayer_1586706132_f19d186dcd activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
