package com.ixlerel.dev397790.app670927;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The track info of a live stream: downloads the status page (7.html) of the stream's server.
 * A failure is told to the listener first (the stream's address and a negative status), then the
 * empty result follows, so the screen always gets one result.
 */
public class DownloadManager extends InfoTask<String> {

    /** The lookup's outcome. */
    public interface DownloadListener {
        void onResult(DownloadResult result);

        /** The address could not be looked up; status {@link #STATUS_FAILED} or {@link #STATUS_NOT_A_STATUS_PAGE}. */
        void onError(String address, int status);
    }

    /** The server could not be reached or refused the page. */
    static final int STATUS_FAILED = -1;
    /** The server answered with something that is not a status page. */
    static final int STATUS_NOT_A_STATUS_PAGE = -3;
    /**
     * Applies to connecting and, separately, to each wait for data while reading.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * Written on the worker thread and read in onPostExecute on the main thread.
     */
    private String failedAddress;
    private int failure;

    public DownloadManager(DownloadListener listener) {
        super(listener);
    }

    @Override
    protected DownloadResult doInBackground(String... addresses) {
        String address = addresses[0];
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(address), "/7.html").openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // SHOUTcast servers give the page only to a browser; other clients get the stream
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // An HTTP error answer makes getInputStream throw, which ends as STATUS_FAILED.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // A cancel stops reading early; the partial page goes nowhere, since AsyncTask
                // calls onCancelled instead of onPostExecute after a cancel.
                for (int n = in.read(buffer); n >= 0 && !isCancelled(); n = in.read(buffer)) {
                    page.write(buffer, 0, n);
                }
                DownloadResult result = DownloadResult.parse(page.toString(StandardCharsets.UTF_8.name()));
                if (result == null) {
                    fail(address, STATUS_NOT_A_STATUS_PAGE);
                }
                // A null result is returned as is; InfoTask turns it into the empty result.
                return result;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            fail(address, STATUS_FAILED);
            return null;
        }
    }

    private void fail(String address, int status) {
        failedAddress = address;
        failure = status;
    }

    @Override
    protected void onPostExecute(DownloadResult result) {
        // onError comes before onResult so the listener knows the failed address when the empty
        // result arrives.
        if (failedAddress != null) {
            listener.onError(failedAddress, failure);
        }
        super.onPostExecute(result);
    }
}
