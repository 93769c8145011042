/*
 * Stand-in for Glide's module interface (named d.a_2 where the app calls it), which no registry
 * reachable here serves under that name: a module changes the builder before Glide is built.
 */
package com.bumptech.glide.d;

import com.bumptech.glide.f_2;

public interface a_2 {
    void a(f_2 builder);
}
