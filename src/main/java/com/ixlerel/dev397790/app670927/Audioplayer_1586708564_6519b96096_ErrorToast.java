/*
 * Runs on the player screen when track info cannot be fetched. It closes the progress dialog, then
 * shows the unable-to-get-track-info message as a long toast.
 */
package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class Audioplayer_1586708564_6519b96096_ErrorToast implements Runnable {
	
	final Audioplayer_1586708564_6519b96096 activity;

	Audioplayer_1586708564_6519b96096_ErrorToast(final Audioplayer_1586708564_6519b96096 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
