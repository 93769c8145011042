package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class Audioplayer_1588929092_fbfdcb352e_ErrorToast implements Runnable {
    final Audioplayer_1588929092_fbfdcb352e outer;

    Audioplayer_1588929092_fbfdcb352e_ErrorToast(final Audioplayer_1588929092_fbfdcb352e activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
