package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports that track info could not be fetched.
 */
final class Audioplayer_1586708914_8216200932_ErrorToast implements Runnable
{
	final Audioplayer_1586708914_8216200932 this$0;

	Audioplayer_1586708914_8216200932_ErrorToast (Audioplayer_1586708914_8216200932 this$0)
	{
		this.this$0 = this$0;
	}

	@Override
	public void run()
	{
		this$0.removeDialog(3);
		// A duration of 1 equals Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
}
