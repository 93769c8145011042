package com.ixlerel.dev397790.app670927;

/** How the player plays a screen's tracks. */
public enum PlayerType {
    /** Each track is played as it comes from its address. */
    STREAM
}
