package com.ixlerel.dev397790.app670927;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * An IntentService that loads or saves audio cache files: the work in progress stops when the
 * service is torn down, and each outcome goes out as a local broadcast.
 */
abstract class CacheFileService extends IntentService {

    /** Set while a load or save runs. */
    volatile CancelFlag cancelFlag;

    CacheFileService(String name) {
        super(name);
    }

    @Override
    public void onDestroy() {
        // Read once into a local, because the volatile field may change between the null check and
        // the call.
        CancelFlag cancel = cancelFlag;
        if (cancel != null) {
            cancel.cancel();
        }
        super.onDestroy();
    }

    /** Sends the outcome, carrying the request's extras (its file name first of all). */
    void broadcastResult(String action, Intent request) {
        Intent resultIntent = new Intent(action);
        // A receiver's IntentFilter must list CATEGORY_DEFAULT, since every category on the intent
        // has to be in the filter.
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtras(request.getExtras());
        // A local broadcast stays within this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
