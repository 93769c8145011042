/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class Audioplayer_1586706063_e4cdae8da1_ErrorToastTask implements Runnable {
	final Audioplayer_1586706063_e4cdae8da1 activity;

	Audioplayer_1586706063_e4cdae8da1_ErrorToastTask(Audioplayer_1586706063_e4cdae8da1 activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		activity.removeDialog(3);
		// Toast needs a Context; activity serves as one here.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
