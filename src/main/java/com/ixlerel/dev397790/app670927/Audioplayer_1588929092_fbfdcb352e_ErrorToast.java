/*
 * Runnable that removes the progress dialog and shows the unable_to_get_track_info string as a
 * long toast; no track-info field is changed and no other dialog is opened.
 */
package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class Audioplayer_1588929092_fbfdcb352e_ErrorToast implements Runnable {
    final Audioplayer_1588929092_fbfdcb352e activity;

    Audioplayer_1588929092_fbfdcb352e_ErrorToast(final Audioplayer_1588929092_fbfdcb352e activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
