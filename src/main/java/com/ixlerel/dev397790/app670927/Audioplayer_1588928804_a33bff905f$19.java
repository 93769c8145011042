package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class Audioplayer_1588928804_a33bff905f$19 implements Runnable {
	final Audioplayer_1588928804_a33bff905f owner;

	Audioplayer_1588928804_a33bff905f$19(
			Audioplayer_1588928804_a33bff905f owner
	) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		// Dialog 3 is dismissed, and the user sees only a toast with no track info dialog.
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
