package com.ixlerel.dev397790.app670927;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * Fetches a remote file over HTTP(S) into a local file.
 */
public final class FileFetcher {

    public interface ProgressCallback {
        void setTotalBytes(long totalBytes);

        /** How many bytes to fetch between two progress reports. */
        int getProgressStep();

        /** Reports the bytes fetched so far; returns true to cancel the fetch. */
        boolean onProgress(long progressBytes);
    }

    private FileFetcher() {
    }

    /**
     * Fetches fromUri into file, asking for acceptHeader (or anything when null). An answer other
     * than 200, or of a type in unacceptableMimeTypes, is an IOException. Progress is reported
     * each step and at the end; when the callback cancels, the fetch stops. A cancelled or failed
     * fetch leaves no file behind.
     */
    public static void fetch(String fromUri, File file, String acceptHeader, Collection<String> unacceptableMimeTypes,
                             ProgressCallback callback) throws IOException {
        URLConnection urlConnection = new URL(fromUri).openConnection();
        // HttpsURLConnection extends HttpURLConnection, so https passes; schemes such as file or
        // jar are refused.
        if (!(urlConnection instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP address: " + fromUri);
        }
        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        boolean complete = false;
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            // Any code but 200 fails, 204 and 206 included.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + fromUri);
            }
            String contentType = connection.getContentType();
            if (contentType != null && unacceptableMimeTypes != null
                    && unacceptableMimeTypes.contains(contentType.split(";")[0].trim().toLowerCase(Locale.ROOT))) {
                throw new IOException("Unacceptable content type " + contentType + ": " + fromUri);
            }
            // getContentLength is -1 when the server sends no length.
            callback.setTotalBytes(connection.getContentLength());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long progressBytes = 0;
                // Reports fall due after at least one step, and the next one counts from the bytes
                // actually reached: with step 100000 and full 8192-byte reads, at 106496, then at
                // 206496 or later.
                long nextReport = callback.getProgressStep();
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    progressBytes += count;
                    if (progressBytes >= nextReport) {
                        if (callback.onProgress(progressBytes)) {
                            return;
                        }
                        nextReport = progressBytes + callback.getProgressStep();
                    }
                }
                // The final report always runs, even right after a step report; cancelling here
                // still discards a fully fetched file.
                complete = !callback.onProgress(progressBytes);
            }
        } finally {
            connection.disconnect();
            // complete stays false on any exception and on a cancel, including failures before the
            // file was opened, so a file already at that path is removed too.
            if (!complete) {
                file.delete();
            }
        }
    }
}
