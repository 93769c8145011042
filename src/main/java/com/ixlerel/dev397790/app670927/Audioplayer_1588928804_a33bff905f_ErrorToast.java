/*
 * Runnable that closes dialog 3 on the held activity and shows the unable_to_get_track_info string
 * as a long toast; no track-info field is changed.
 */
package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class Audioplayer_1588928804_a33bff905f_ErrorToast implements Runnable {
	final Audioplayer_1588928804_a33bff905f activity;

	Audioplayer_1588928804_a33bff905f_ErrorToast(
			Audioplayer_1588928804_a33bff905f activity
	) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
