package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and tells the user track info could not be fetched.
 */
final class Audioplayer_1586706063_e4cdae8da1_ErrorToastTask implements Runnable {
	final Audioplayer_1586706063_e4cdae8da1 outer;

	Audioplayer_1586706063_e4cdae8da1_ErrorToastTask(Audioplayer_1586706063_e4cdae8da1 main) {
		outer = main;
	}
	@Override
	public final void run() {
		outer.removeDialog(3);
		// Toast needs a Context; outer serves as one here.
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
