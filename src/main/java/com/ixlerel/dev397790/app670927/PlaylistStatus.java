package com.ixlerel.dev397790.app670927;

/**
 * What a playlist manager is doing or last did with its playlist. The managers keep it in their
 * preferences and send its name with their broadcasts.
 */
public enum PlaylistStatus {
    /**
     * The managers keep these by name, so renaming a constant changes what is stored and
     * broadcast.
     */
    UNKNOWN,
    LOADING,
    /** Loaded from a file younger than the maximum age. */
    FRESH,
    /** The file is older than the maximum age (or dated in the future), so it was not read. */
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
