/* Stand-in for Google Mobile Ads (an ad service): only the members the app calls; it loads no ad. */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
