/*
 * Stand-in for Glide's decode format (named load.a_2 where the app calls it).
 */
package com.bumptech.glide.load;

public enum a_2 {
    PREFER_ARGB_8888,
    PREFER_RGB_565
}
