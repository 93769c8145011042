/*
 * Runs on the player screen after a failed track-info request. It closes the progress dialog and
 * shows the unable-to-get-track-info message as a long toast.
 */
package com.ixlerel.dev397790.app670927;

import android.widget.Toast;

final class Audioplayer_1586708914_8216200932_ErrorToast implements Runnable
{
	final Audioplayer_1586708914_8216200932 activity;

	Audioplayer_1586708914_8216200932_ErrorToast (Audioplayer_1586708914_8216200932 activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.removeDialog(AudioActivity.DIALOG_PROGRESS_ID);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
