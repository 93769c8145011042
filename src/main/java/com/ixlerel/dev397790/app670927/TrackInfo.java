package com.ixlerel.dev397790.app670927;

/** A track's tags, as the screens' track-info callbacks show them; a tag that is not known is null. */
public class TrackInfo {
    public String title;
    public String artist;
    public String album;
    /**
     * The year is kept as the tag's text and is not parsed.
     */
    public String year;
    public String genre;
}
