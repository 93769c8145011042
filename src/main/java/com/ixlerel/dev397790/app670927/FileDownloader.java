/*
 * Runs queued download requests one at a time on the IntentService worker thread and reports
 * DOWNLOADING, PROGRESS, DOWNLOADED, ERROR or CANCELLED through local broadcasts that carry the
 * request's extras. onHandleIntent records the request's URI and timestamp, then calls download.
 * download holds a Wi-Fi lock while FileFetcher runs, with a ProgressBroadcaster as its callback.
 * A CANCEL intent is acted on in onStartCommand, which compares it with the recorded request and,
 * on a match, sets the shared cancelled flags and stops the service. broadcastManager is set in
 * onCreate, before any broadcast is sent.
 */
package com.ixlerel.dev397790.app670927;

import android.app.IntentService;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * URI and timestamp of the request being handled; the worker thread writes them and
     * onStartCommand reads them on the main thread, hence volatile.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    /**
     * Set by a matching cancel or by onDestroy; onHandleIntent checks it after download returns.
     */
    private volatile boolean cancelled;
    /**
     * Callback for the fetch in progress, replaced for each download, so the cancel paths can flag
     * the running transfer directly.
     */
    volatile ProgressBroadcaster progressBroadcaster;
    android.support.v4.content.LocalBroadcastManager broadcastManager;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Download a file, broadcasting the download progress.
     *
     * @param fromUri from which to fetch file remotely
     * @param toPath to which to save file locally
     * @param acceptHeader content (MIME type) which to accept or null to accept anything
     * @param unacceptableMimeTypes a collection of unacceptable content types
     * @param allowOverwrite true to overwrite previously saved file locally
     * @param extras will be sent along with broadcasts
     * @return file you requested or null if error occurred during download
     * @throws IllegalArgumentException if it fails to determine/guess the filename
     */
    private File download(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean allowOverwrite, Intent extras) {
        if (fromUri == null || toPath == null) return null;

        File file = new File(toPath);
        if (file.isDirectory()) {
            // When the target is a directory, a filename is guessed from the address and the file
            // goes inside it.
            String filename = URLUtil.guessFileName(fromUri, null /* contentDisposition */, null /* mimeType */);
            if (filename == null)
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));

            file = new File(file, filename);
        }

        if (allowOverwrite || !file.exists()) { // If overwrite was requested or file doesn't already exist

            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiManager.WifiLock wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "SampleApp-FileDownloader");

            try {
                if (wifiLock != null) {
                    // Not reference counted, so the single release in finally drops the lock
                    // however many times it was acquired.
                    wifiLock.setReferenceCounted(false);
                    try {
                        // If acquiring fails, the error is logged and the download goes on without
                        // the lock.
                        wifiLock.acquire();
                    } catch (UnsupportedOperationException e) { e.printStackTrace(); }
                }

                String filePath = file.getAbsolutePath();
                Intent intent = new Intent();
                // DOWNLOADING is sent before fetching and carries the resolved absolute path, so
                // receivers learn where the file will be written.
                intent.setAction("com.ixlerel.dev397790.app670927.FileDownloader.broadcast.DOWNLOADING");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (extras != null) {
                    intent.putExtras(extras.getExtras());
                }
                intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri); // Extra URI for intent service identification
                intent.putExtra(AudioCacheService.EXTRA_TO_PATH, filePath); // Extra destination filepath for intent service identification
                broadcastManager.sendBroadcast(intent);

                // The broadcaster is stored in the field before the fetch starts, so a cancel
                // arriving mid-transfer reaches it; it gets its own copy of the request intent.
                progressBroadcaster = new ProgressBroadcaster(fromUri, new Intent(extras));
                FileFetcher.fetch(fromUri, file, acceptHeader, unacceptableMimeTypes, progressBroadcaster);
            } catch (IOException e) {
                e.printStackTrace();
                broadcastError(fromUri, e.getMessage(), extras);
                return null;
            } finally {
                // isHeld skips the release when acquire threw and the lock was never taken.
                if (wifiLock != null && wifiLock.isHeld())
                    wifiLock.release();
            }
        }

        // Also reached when overwrite is off and the file already exists; then nothing was fetched
        // and no broadcast was sent.
        return file;
    }

    private void broadcastCancelled(String uri, Intent extras) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev397790.app670927.FileDownloader.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (extras != null) {
            intent.putExtras(extras.getExtras());
        }
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, uri); // Extra URI for intent service identification
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String uri, String errorMessage, Intent extras) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev397790.app670927.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(AudioCacheService.EXTRA_FROM_URI, uri); // Extra URI for intent service identification
        intent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Stopping the service also flags the running fetch, so its next progress call returns
        // true.
        cancelled = true;
        if (progressBroadcaster != null)
            progressBroadcaster.cancelled = true;
        super.onDestroy();
    }

    /**
     * Runs on the worker thread for each queued intent in turn; OVERWRITE defaults to true, and
     * TIMESTAMP defaults to 0, which the cancel check treats as unset.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel is acted on in onStartCommand: it is no download.
        if ("com.ixlerel.dev397790.app670927.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        final String fromUri = this.fromUri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(AudioCacheService.EXTRA_TIMESTAMP, 0);
        String toPath = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra("com.ixlerel.dev397790.app670927.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev397790.app670927.extra.UNACCEPTABLE_MIME_TYPES");
        boolean allowOverwrite = intent.getBooleanExtra("com.ixlerel.dev397790.app670927.extra.OVERWRITE", true);

        if (fromUri == null || toPath == null) {
            String message = getString(R.string.error_invalid_parameters);
            // this.fromUri may be null here; the error still carries the request's extras.
            broadcastError(this.fromUri, message, intent);
        } else {
            File file = download(fromUri, toPath, acceptHeader, unacceptableMimeTypes, allowOverwrite, intent);

            // Checked first, so a cancel wins even when a file came back; a null file without a
            // cancel already sent ERROR from download.
            if (cancelled) {
                broadcastCancelled(fromUri, intent);
            } else if (file != null) {
                String filePath = file.getAbsolutePath();
                Intent downloadedIntent = new Intent();
                downloadedIntent.setAction("com.ixlerel.dev397790.app670927.FileDownloader.broadcast.DOWNLOADED");
                downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) {
                    downloadedIntent.putExtras(intent.getExtras());
                }
                downloadedIntent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri); // Extra URI for notification identification
                downloadedIntent.putExtra(AudioCacheService.EXTRA_TO_PATH, filePath); // Extra destination filepath for notification identification
                broadcastManager.sendBroadcast(downloadedIntent);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.ixlerel.dev397790.app670927.FileDownloader.action.CANCEL")) {
                String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
                long timestamp = intent.getLongExtra(AudioCacheService.EXTRA_TIMESTAMP, 0);
                // A cancel is current unless both timestamps are set and it is the older one: with
                // this.timestamp 2000, a cancel stamped 1500 is ignored, while one stamped 2000 or
                // 0 is acted on.
                boolean isNewRequest = !(timestamp != 0 && this.timestamp != 0 && timestamp < this.timestamp);
                // A cancel without a URI stops whatever is running; otherwise its URI must be
                // non-empty and equal the current download's.
                if (uri == null || (uri.length() > 0 && uri.equals(fromUri) && isNewRequest)) {
                    cancelled = true;
                    if (progressBroadcaster != null)
                        progressBroadcaster.cancelled = true;
                    stopSelf();
                }
            }
        }
        // Every intent, cancel included, is still queued for onHandleIntent, which returns early
        // for CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Turns FileFetcher progress calls into PROGRESS broadcasts tagged with the URI, byte counts
     * and request extras, and hands the cancelled flag back to the fetch.
     */
    final class ProgressBroadcaster implements FileFetcher.ProgressCallback {

        private long totalBytes;
        private String fromUri;
        private Intent extras;
        volatile boolean cancelled;

        ProgressBroadcaster(String fromUri, Intent extras) {
            this.fromUri = fromUri;
            this.extras = extras;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        @Override
        public final int getProgressStep() { // 5% of the total size, but at least 2 MiB
            return Math.max((int) (0.05 * totalBytes), 1024 * 1024 * 2);
        }

        @Override
        public final boolean onProgress(long progressBytes) { // Broadcasts the progress; returns true if the download should be cancelled
            // After a cancel, no further PROGRESS broadcasts go out.
            if (!cancelled) {
                Intent intent = new Intent();
                intent.setAction("com.ixlerel.dev397790.app670927.FileDownloader.broadcast.PROGRESS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (extras != null) {
                    intent.putExtras(extras.getExtras());
                }
                intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUri);
                intent.putExtra("com.ixlerel.dev397790.app670927.extra.PROGRESS_BYTES", progressBytes);
                intent.putExtra("com.ixlerel.dev397790.app670927.extra.TOTAL_BYTES", totalBytes);
                FileDownloader.this.broadcastManager.sendBroadcast(intent);
            }
            return cancelled;
        }
    }

}
