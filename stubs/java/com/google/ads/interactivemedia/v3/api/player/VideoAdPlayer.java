/* Stand-in for the Google IMA SDK (an ad service): it makes the objects the app asks for and never serves an ad. */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    interface VideoAdPlayerCallback {
        void onResume();
        void onEnded();
    }

    void playAd();
    void loadAd(String adUrl);
    void stopAd();
    void pauseAd();
    void resumeAd();
    int getVolume();
    void addCallback(VideoAdPlayerCallback callback);
    void removeCallback(VideoAdPlayerCallback callback);
    VideoProgressUpdate getAdProgress();
}
