/*
 * Stand-in for Glide's builder (named f_2 where the app calls it): holds the decode format that
 * the app's module sets; Glide decodes in RGB_565 unless a module asks otherwise.
 */
package com.bumptech.glide;

public class f_2 {
    public com.bumptech.glide.load.a_2 g = com.bumptech.glide.load.a_2.PREFER_RGB_565;
}
