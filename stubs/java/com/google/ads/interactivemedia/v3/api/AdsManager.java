/* Stand-in for the Google IMA SDK (an ad service): it makes the objects the app asks for and never serves an ad. */
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);
    void addAdEventListener(AdEvent.AdEventListener listener);
    void init(AdsRenderingSettings settings);
    void start();
    void skip();
    void destroy();
    VideoProgressUpdate getAdProgress();
}
