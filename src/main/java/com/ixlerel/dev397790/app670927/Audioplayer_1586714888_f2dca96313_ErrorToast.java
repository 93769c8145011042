package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class Audioplayer_1586714888_f2dca96313_ErrorToast implements Runnable {
    final/* synthetic */ Audioplayer_1586714888_f2dca96313 outer;

    Audioplayer_1586714888_f2dca96313_ErrorToast(final Audioplayer_1586714888_f2dca96313 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
