/* Stand-in for ExoPlayer 2.8 (a renderer): only the members the app calls; it decodes and shows nothing. */
package com.google.android.exoplayer2;

public final class C {
    // A time or duration that is not known.
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
}
