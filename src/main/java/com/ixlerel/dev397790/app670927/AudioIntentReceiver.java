/*
 * Receives broadcasts without acting on them: onReceive returns at once and leaves the intent
 * unused.
 */
package com.ixlerel.dev397790.app670927;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
