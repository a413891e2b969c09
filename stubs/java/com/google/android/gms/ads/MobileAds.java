/* Stand-in for Google Mobile Ads (an ad service): only the members the app calls; it loads no ad. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
