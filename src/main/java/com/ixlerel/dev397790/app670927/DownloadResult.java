package com.ixlerel.dev397790.app670927;

import android.text.Html;

/**
 * What a track-info lookup found: for a stream, the status page its server keeps (SHOUTcast's
 * 7.html: listeners, whether the stream is on the air, its bitrate and the song playing); for a
 * file, its title tag and bitrate. {@link #empty()} stands for "nothing found".
 */
public class DownloadResult {

    private static final DownloadResult EMPTY = new DownloadResult();

    public int currentListeners;
    /** Non-zero when the stream is on the air (a file is always there). */
    public int online;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    /** In kbit/s. */
    public int bitrate;
    private String songTitle = "";

    /** The one "nothing found" result; the screens compare with it by identity. */
    public static DownloadResult empty() {
        return EMPTY;
    }

    /** Never null; empty when unknown. */
    public String getSongTitle() {
        return songTitle;
    }

    /**
     * Reads a status page: "current,status,peak,max,unique,bitrate,song" inside its HTML. Null when
     * the page is not one.
     */
    static DownloadResult parse(String page) {
        // Html.fromHtml strips the tags and decodes entities first. The limit of 7 keeps commas
        // inside the song: "12,1,40,100,30,128,Song, Live" gives the title "Song, Live".
        String[] fields = Html.fromHtml(page).toString().trim().split(",", 7);
        // Fewer than six commas means the page is not a status page.
        if (fields.length < 7) {
            return null;
        }
        DownloadResult result = new DownloadResult();
        try {
            result.currentListeners = Integer.parseInt(fields[0].trim());
            result.online = Integer.parseInt(fields[1].trim());
            result.peakListeners = Integer.parseInt(fields[2].trim());
            result.maxListeners = Integer.parseInt(fields[3].trim());
            result.uniqueListeners = Integer.parseInt(fields[4].trim());
            result.bitrate = Integer.parseInt(fields[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        result.songTitle = fields[6].trim();
        return result;
    }

    /** A file's result: its title tag and bitrate (bit/s), or empty() when it has neither. */
    static DownloadResult ofFile(String title, String bitrate) {
        if (title == null && bitrate == null) {
            return EMPTY;
        }
        DownloadResult result = new DownloadResult();
        result.online = 1;
        result.songTitle = title == null ? "" : title;
        // Tags give bit/s, kept as kbit/s by integer division: "128000" becomes 128, "127999"
        // becomes 127. A non-numeric tag throws NumberFormatException, which InfoTask.read turns
        // into empty().
        result.bitrate = bitrate == null ? 0 : Integer.parseInt(bitrate) / 1000;
        return result;
    }
}
