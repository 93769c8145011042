package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class Audioplayer_1588928659_6fafff9822$19 implements Runnable {

    final Audioplayer_1588928659_6fafff9822 owner;

    @Override
    public final void run() {
        owner.removeDialog(3);
        // The value 1 is Toast.LENGTH_LONG; only dialog 3 is closed here and no item dialog is
        // opened.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1588928659_6fafff9822$19(final Audioplayer_1588928659_6fafff9822 owner) {
        this.owner = owner;
    }
}
