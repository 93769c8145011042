/*
 * Runnable that closes the progress dialog on the given activity and shows a long toast saying the
 * track info could not be obtained.
 */
package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class AudioplayerErrorToast implements Runnable {
    final Audioplayer_1586706366_9069ac9d97 activity;

    AudioplayerErrorToast(Audioplayer_1586706366_9069ac9d97 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
