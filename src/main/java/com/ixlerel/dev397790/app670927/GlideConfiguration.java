package com.ixlerel.dev397790.app670927;

import com.bumptech.glide.f_2;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
  @Override
  public final void a(f_2 builder) {
    // Asks Glide to decode images in 32-bit ARGB_8888, trading memory for colour quality.
    builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
  }
}
