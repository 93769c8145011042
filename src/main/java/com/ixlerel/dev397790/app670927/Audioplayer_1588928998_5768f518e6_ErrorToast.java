package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class Audioplayer_1588928998_5768f518e6_ErrorToast implements Runnable {
    final Audioplayer_1588928998_5768f518e6 outer;

    Audioplayer_1588928998_5768f518e6_ErrorToast(Audioplayer_1588928998_5768f518e6 outer) {
        this.outer = outer;
    }

    /**
     * Failure path: closes dialog 3 and shows a long toast instead of the track info dialog.
     */
    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
