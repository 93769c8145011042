/*
 * Runnable that removes the progress dialog and shows the unable_to_get_track_info string as a
 * long toast; no track-info field is changed and no other dialog opens.
 */
package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class Audioplayer_1588928998_5768f518e6_ErrorToast implements Runnable {
    final Audioplayer_1588928998_5768f518e6 activity;

    Audioplayer_1588928998_5768f518e6_ErrorToast(Audioplayer_1588928998_5768f518e6 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
