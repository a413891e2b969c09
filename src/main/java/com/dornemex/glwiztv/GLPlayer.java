/*
 * Connects a WebView page to native video playback and ad insertion. Page calls start radio or a
 * stream, control the content player and read metrics; results go back to the page as
 * "javascript:" URLs posted to a main-thread Handler. A stream request's reply builds a GLMedia
 * and either starts content or first requests a preroll. Every ad request marks an ad as playing,
 * pauses the content and walks glAdManager's providers (IMA, a server-side ad, or resume); each ad
 * end or error routes back through checkResumeContent or resumeContent, which tear down the ad
 * views and rebuild the content player. Live midroll windows start from a video size change and
 * end on a timer sized by the server's reply.
 */
package com.dornemex.glwiztv;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GLPlayer implements OnPostResult {
    private static final String TAG = "glPlayer";
    private Activity mActivity;
    private Handler mHandler;
    private GLMediaPlayer contentPlayer;
    public GLBasicPlayer adPlayer;
    private GLMedia contentMedia;
    private PlayerStatus mStatus;
    private PlayerView adPlayerContainer;
    private RelativeLayout container;
    private FrameLayout adUiContainer;
    /**
     * Name of the page function that callBackJS invokes as name('event','value'). Set by
     * setCallBack; while it is empty, callBackJS sends nothing.
     */
    private String strCallBack;
    /**
     * Request body built in getPlay. Later code reads it back: getGLAdRequestString takes
     * itemName, PackageID, ContentType_ID and content_ID from it, and the READY handler reads
     * jumpPosition and rewrites it to 0.
     */
    private JSONObject jsonStreamURL;
    /**
     * Screen size in pixels, assigned from outside. Both start at 0 and are passed unchanged to
     * every player, to the full-screen ad container and to the server-side ad query.
     */
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * Must be assigned before getPlay or any server-side ad or ad-duration request. Those use its
     * getJSONFromQuery, strURL, getDevice and deviceGAID.
     */
    public JSInterface jsInterface = null;
    /**
     * Set by setWebView and used by callJS, callBackJS, setBrowserVisibility and createGLAdPlayer
     * without a null check of its own.
     */
    private WebView webView = null;
    /**
     * Created on the first getPlay and reused after that. playContentBegin writes Stream_IP into
     * it for non-radio media, and Stop calls sendEndActivity on it.
     */
    private GLActivity oActivity = null;

    /**
     * Together with playPreroll, this keeps the same-day preroll alternation in shouldPlayPreroll
     * across VOD plays.
     */
    private boolean didSkipAd = false;
    private boolean playPreroll = false;

    /**
     * Written only through setAdPlayingStatus, which also mirrors the value into the page's
     * commonPlayer.isAdPlaying.
     */
    public boolean mIsAdPlaying = false;
    public boolean mIsPlaying = false;

    private GLAdManager glAdManager;
    static {
        // Runs once, when the class is first initialised; if the native library cannot be found,
        // class loading fails with an UnsatisfiedLinkError.
        System.loadLibrary("jwrapper");
    }


    //--- Google IMA Ads ---//
    private ImaSdkFactory mSdkFactory;
    /**
     * Passed to the IMA SDK through ImaSdkSettings in requestGoogleAd.
     */
    private static String PLAYER_TYPE = "google/gmf-android";
    private static String PLAYER_VERSION = "0.2.0";
    public AdsManager adsManager;
    private AdsLoader adsLoader;
    /**
     * IMA's VideoAdPlayer callbacks, registered through videoAdPlayer.addCallback. A new list is
     * made for each Google ad request, before requestAds, and it stays null until the first one,
     * which is why resumeContent checks it.
     */
    private List<VideoAdPlayer.VideoAdPlayerCallback> callbacks;
    /**
     * Watchdog flag for IMA. onAdsManagerLoaded clears it and arms checkAdStarted; any ad event or
     * ad error sets it, so the watchdog reports an error only when IMA stayed silent for 3 s.
     */
    private boolean didAdStart = false;

    /**
     * The Handler is bound to the main looper, so every runOnUiThread and setTimeout body runs on
     * the UI thread. The container comes from the activity's already inflated layout. An exception
     * here is only printed and leaves the later fields null.
     */
    public GLPlayer(Activity activity) {
        try {
            mActivity = activity;
            mHandler = new Handler(mActivity.getMainLooper());
            container = mActivity.findViewById(R.id.video_frame_wrapper);
            glAdManager = new GLAdManager();
            mSdkFactory = ImaSdkFactory.getInstance();
        } catch (Exception e) {e.printStackTrace();}
    }

    //region interface

    private void stopAdPlayer() {
        // Acts only while an ad is flagged as playing. Otherwise it does nothing, so a stray page
        // call cannot restart content.
        if (mIsAdPlaying) {
            runOnUiThread(new Runnable() {
                public void run() {
                    checkResumeContent();
                }});
        }
    }

    private void playPostrollAd() {
        // A postroll is requested only for VOD media; for live or radio the call does nothing.
        if (contentMedia.isVOD) {
            runOnUiThread(new Runnable() {
                public void run() {
                    requestAd("VODPostroll");
                }});
        }
    }

    /**
     * contentComplete is sent to the IMA loader before the player is stopped and released, so that
     * IMA learns the content has ended. destroyContentPlayer then detaches the listeners and
     * clears the field.
     */
    private void stopPlayer() {
        Log.i("stopPlayer", " Stop Content mIsAdPlaying: " + mIsAdPlaying + "-------------");
        try {
            if (contentPlayer != null) {
                Log.i("stopPlayer", " contentPlayer is NOT null -------------");
                if (adsLoader != null)
                    adsLoader.contentComplete();
                contentPlayer.stop();
                destroyContentPlayer();
            }
        } catch (Exception e) {
            Log.i("stopPlayer", " Exception +" + e.getMessage() + " -------------");
            e.printStackTrace();
        }
    }

    public void setFullScreenPlayer() {
        try {
            contentPlayer.setFullScreen();
        } catch (Exception e) {e.printStackTrace();}
    }

    public void setWebView(WebView view) {
        this.webView = view;

    }

    /**
     * Removing the same Runnable first makes repeated calls restart the timer rather than stack.
     * Example: buffering starting twice within 4 s runs checkForContentResume once, 4 s after the
     * second start.
     */
    private void setTimeout(Runnable runnable, int delay) {
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, delay);
    }


    /**
     * Always posts, even on the main thread, so the work runs after the current call returns.
     * Callers here pass a new Runnable each time, so the removal matters only if one instance is
     * posted twice.
     */
    private void runOnUiThread(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
        mHandler.post(runnable);
    }


    /**
     * The script text is appended as is, so callers must quote and escape any values they embed;
     * escapeJS exists for that.
     */
    private void callJS(final String strToCall) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    webView.loadUrl("javascript:" + strToCall);

                }
            });
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJS(String value) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. Example: it's becomes it\'s, and a\b becomes a\\b. A null value
        // yields null, which concatenates into the script as the text null.
        if (value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * strCallBack is copied into a final local, so the posted script uses the name current at call
     * time. Only strValue is escaped; strEvent is always a fixed event name here. Example: with
     * callback cb, event onError and value x'y, the page runs cb('onError','x\'y').
     */
    private void callBackJS(final String strEvent, final String strValue){
        try {
            if (strCallBack.length()>0) {
                final String strCallBack = this.strCallBack;
                runOnUiThread(new Runnable() {
                    public void run() {
                        webView.loadUrl("javascript:" + strCallBack + "('" + strEvent + "','" + escapeJS(strValue) + "')");
                    }
                });
            }
        } catch (Exception err) {err.printStackTrace();}
    }

    /**
     * Listeners are removed before release() so the released player sends no more events to this
     * class. Nulling the field makes every later null check skip the old player.
     */
    public void destroyContentPlayer() {
        if (contentPlayer != null) {
            Log.i("destroyContentPlayer", "destroyContentPlayer ------------");
            contentPlayer.removeListener(contentPlaybackListener);
            contentPlayer.removeVideoListener(contentVideoListener);
            contentPlayer.release();
            contentPlayer = null;
        }
    }

    //region javascript Interface
    @JavascriptInterface
    public void playPostroll() { playPostrollAd(); }

    @JavascriptInterface
    public void stopAdPlayback() {stopAdPlayer(); }

    /**
     * Sends the prepareGLAdToPlay server request. The query is built from the current stream and
     * device data.
     */
    @JavascriptInterface
    public void prepareGLAdToPlay() {
        prepareGLAdToPlayCall();
    }

    /**
     * intType 1 selects RadioHLS; any other value selects RadioMP3. isRadio makes playContentBegin
     * skip the activity scheduling and setBrowserVisibility leave the page unchanged.
     */
    @JavascriptInterface
    public void radioPlay(String strUrl, int intType) {
        try {
            Log.i("radioPlay", "radioPlay JS -------------");
            if (intType != 1)
                contentMedia = new GLMedia(strUrl, GLMedia.MediaType.RadioMP3);
            else
                contentMedia = new GLMedia(strUrl, GLMedia.MediaType.RadioHLS);

            contentMedia.isRadio = true;
            runOnUiThread(new Runnable() {
                public void run() {
                    playMedia();
                }});
        } catch (Exception e){
            Log.i("radioPlay Error: ", e.getMessage() + " -------------");
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void Stop() {
        // Runs on the UI thread: the player is stopped and released first, then the activity is
        // told to end. Any exception in either step is swallowed.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    stopPlayer();
                    if (oActivity != null)
                        oActivity.sendEndActivity();
                } catch (Exception e) {}
            }});
    }

    /**
     * Only clears playWhenReady, so the player keeps its position and buffer. Start sets it again.
     */
    @JavascriptInterface
    public void Pause() {
        try {
            if (contentPlayer != null)
                contentPlayer.setPlayWhenReady(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void Start() {
        try {
            contentPlayer.setPlayWhenReady(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setPiP(int x, int y, int width, int height) {
        try {
            contentPlayer.setPip(x, y, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setFullScreen() { setFullScreenPlayer();
    }

    @JavascriptInterface
    public long getDuration() {
        // Returns 0 when there is no content player or the call throws. The value is whatever
        // GLMediaPlayer reports.
        long duration = 0;
        try {
            if (contentPlayer != null)
                duration = contentPlayer.getDuration();
        } catch (Exception e) {e.printStackTrace();}
        return duration;
    }

    @JavascriptInterface
    public void seekTo(long msec) {
        try {
            contentPlayer.seekTo(msec);
        } catch (Exception e) {}
    }

    /**
     * Returns 0 when no content player exists.
     */
    @JavascriptInterface
    public long getCurrentPosition() {
        if (contentPlayer != null)
            return contentPlayer.getCurrentPosition();
        else
            return 0;
    }

    @JavascriptInterface
    public String getMacAddress() { return Common.getMac(mActivity); }

    //endregion

    //region player Interface

    @JavascriptInterface
    public void setCallBack(String strMethod) {
        // An empty name turns off page callbacks, because callBackJS checks the length.
        try {
            strCallBack = strMethod;
        } catch (Exception err) {err.printStackTrace();}
    }

    /**
     * Returns a small JSON string. Example: a 1920x1080 display gives
     * {"height":1080,"width":1920}. If reading the metrics throws, the fixed 1280x720 text below
     * is returned.
     */
    @JavascriptInterface
    public String getDisplayMetrics() {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(dm);
            return "{\"height\":" + dm.heightPixels + ",\"width\":" + dm.widthPixels + "}";
        } catch (Exception err) {
            err.printStackTrace();
        }
        return "{\"height\":720,\"width\":1280}";
    }

    /**
     * oActivity.init(query) runs before the user and device fields are read and appended, so the
     * appended values are the ones init leaves behind. The reply comes back to onPostResult under
     * the tag getPlayURL.
     */
    @JavascriptInterface
    public void getPlay(String query) {
        try {
            if (oActivity == null)
                oActivity = new GLActivity(jsInterface);
            oActivity.init(query);

            query += "&User_Country=" + oActivity.User_Country + "&User_Province=" + oActivity.User_Province
                    + "&DeviceType=7&DeviceID=" + oActivity.DeviceID + "&BoxID=" + oActivity.BoxID
                    + "&DUID=" + oActivity.hardwareID;

            Log.i("getPlay", query + " ------");

            jsonStreamURL = jsInterface.getJSONFromQuery(query);
            JsonPostParams oP = new JsonPostParams(10000, jsInterface.strURL, jsonStreamURL, "getPlayURL");
            (new JsonPost(this)).execute(oP);
        }
        catch(Exception err){
            err.printStackTrace();
        }
    }


    //endregion

    //endregion interface

    //region Player State Machine

    private void playContentBegin(){
        // Order matters: the ad flag is cleared, then any previous player is released, then a
        // fresh player is built and started. Listeners are attached after tryStartPlaying.
        // oActivity must exist for non-radio media; getPlay creates it before any stream reply
        // arrives.
        Log.i("playContentBegin", " ---------");
        setAdPlayingStatus(false);
        destroyContentPlayer();
        contentPlayer = new GLMediaPlayer(mActivity, screenWidth, screenHeight);
        contentPlayer.tryStartPlaying(contentMedia);
        contentPlayer.addListener(contentPlaybackListener);
        contentPlayer.addVideoListener(contentVideoListener);
        if (!contentMedia.isRadio) {
            oActivity.Stream_IP = contentMedia.getUrl();
            oActivity.scheduleStart();
        }
    }

    /**
     * Returns early unless an ad is flagged as playing, which makes repeated resume calls
     * harmless. IMA callbacks get onResume before the ad views go. Content is restarted with a new
     * player rather than resumed, so live streams rejoin at the live edge.
     */
    public void resumeContent() {
        try {
            if (!mIsAdPlaying)
                return;

            Log.i("resumeContent", "resumeContent ----------");
            if (callbacks != null) {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                    callback.onResume();
                }
            }

            destroyAdPlayer();
            Log.i("resumeContent", "playContentBegin ----------");
            playContentBegin();
            setAdTypeJS("content");
            setBrowserVisibility();
        } catch (Exception e) {
            Log.i("resumeContent", "error: " + e.getMessage() + " ------------");
            e.printStackTrace();
        }
    }

    /**
     * VOD is only paused, so its position survives the ad. Any other media has its player
     * released, and playContentBegin builds a new one when the ad ends.
     */
    public void pauseContent() {
        try {
            if (contentPlayer != null) {
                Log.i("pauseContent", "contentMedia.isVOD: " + contentMedia.isVOD + " ---------------------------------------");
                if (contentMedia.isVOD)
                    contentPlayer.pause();
                else
                    destroyContentPlayer();
            }
        } catch (Exception e) {}
    }

    /**
     * Skips the current IMA ad only while an ad is flagged as playing and a manager exists.
     * Failures are logged and not raised.
     */
    public void tryStopGoogleAd() {
        try {
            Log.i("tryStopGoogleAd", " --------------1");
            if (mIsAdPlaying)
                if (adsManager != null)
                    adsManager.skip();
        } catch (Exception e) {
            Log.i("tryStopGoogleAd", e.getMessage() + " --------");
        }
    }

    /**
     * For a live midroll, the seconds still left in the window are (intMidrollDuration*1000 -
     * elapsed ms)/1000, using integer division. Example: a 30 s window with 12000 ms elapsed
     * leaves 18, which is more than 5, so another LiveMidroll ad fills the gap. With 26500 ms
     * elapsed, 3 is left and content resumes. A VOD postroll never restarts content; the ad is
     * just torn down.
     */
    public void checkResumeContent() {
        Log.i("checkResumeContent", "mGLAdManager.adType:" + glAdManager.adType + " mIsAdPlaying: " + mIsAdPlaying + " --------");
        if (glAdManager.adType.equalsIgnoreCase("LiveMidroll") && mIsAdPlaying) {
            long timeSinceReplacementStart = System.currentTimeMillis() - glAdManager.lngReplacementStart;
            long remaining = ((glAdManager.intMidrollDuration * 1000) - timeSinceReplacementStart) / 1000;
            Log.i("checkResumeContent", "timeSinceReplacementStart: " + timeSinceReplacementStart + "remaining Ad Time: " +
                    remaining + " ------------------");
            if (remaining > 5)
                requestAd("LiveMidroll");
            else
                resumeContent();
        } else if (glAdManager.adType.equalsIgnoreCase("VODPostroll")) {
            Log.i("checkResumeContent", "VODPostroll ------------");
            setAdPlayingStatus(false);
            destroyAdPlayer();
            setBrowserVisibility();
        }
        else
            resumeContent();
    }

    /**
     * Tears down in this order: IMA manager, IMA UI layer, ad video view, ad player, and finally
     * the loader's listeners. Each step is skipped when its object is null, so the method can be
     * called repeatedly.
     */
    public void destroyAdPlayer() {
        Log.i("destroyAdPlayer", "destroyAdPlayer ------------");
        if (adsManager != null) {
            adsManager.destroy();
        }
        if (adUiContainer != null) {
            container.removeView(adUiContainer);
            adUiContainer = null;
        }
        if (adPlayerContainer != null) {
            container.removeView(adPlayerContainer);
            adPlayerContainer = null;
        }
        if (adPlayer != null) {
            adPlayer.release();
            adPlayer = null;
        }
        if (adsLoader != null) {
            adsLoader.contentComplete();
            adsLoader.removeAdsLoadedListener(adListener);
            adsLoader.removeAdErrorListener(adListener);
            adsLoader = null;
        }
    }

    //endregion

    //region UI Handlers
    public void setBrowserVisibility() {
        try {
            Log.i("setBrowserVisibility", "setBrowserVisibility ----------");
            if (contentMedia.isRadio)
                return;

            if (mIsAdPlaying) {
                webView.setVisibility(View.INVISIBLE);
            }
            else {
                webView.setVisibility(View.VISIBLE);
                webView.bringToFront();
            }
        } catch (Exception e) {}
    }

    /**
     * The ad flag is set first, so setBrowserVisibility and the page both see ad state. adType is
     * set after glAdManager.reset(). Content is hidden and paused (or released, for live) before a
     * provider is chosen.
     */
    public void requestAd(String adType) {
        Log.i("requestAd", "requestAd --------------------");
        setAdPlayingStatus(true);
        glAdManager.reset();
        glAdManager.adType = adType;
        setBrowserVisibility();
        if (contentPlayer != null) {
            Log.i("contentPlayer", "is NOT Null --------------------");
            contentPlayer.hide();
            pauseContent();
        } else {
            Log.i("contentPlayer", "is Null --------------------");
        }
        switchAd();
    }

    /**
     * Once every provider has failed, a VOD postroll tells the page to stop the postroll, and any
     * other type resumes content. Otherwise the provider text is tested for "resume", "google" and
     * then "glad". A value containing none of them starts nothing.
     */
    public void switchAd() {
        Log.i("switchAd", "glAdManager.isAllAdsError:" + glAdManager.isAllAdsError + " --------------------");
        if (glAdManager.isAllAdsError) {
            if (glAdManager.adType.equalsIgnoreCase("VODPostroll")) {
                Log.i("checkResumeContent", "VODPostroll ------------");
                callJS("commonPlayer.stopGLAdPostRoll()");
            } else {
                resumeContent();
            }
            return;
        }

        String adProvider = glAdManager.getAdProvider();

        if (adProvider.contains("resume")) {
            checkResumeContent();
        } else if (adProvider.contains("google")) {
            requestGoogleAd();
        } else if (adProvider.contains("glad")) {
            requestGLAd();
        }
    }
    //endregion

    //region Main Ad Manager
    private void setFullScreenContainer() {
        try {
            final int intHeight = screenHeight;
            final int intWidth = screenWidth;
            runOnUiThread(new Runnable() {
                public void run() {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(intWidth, intHeight);
                    lp.topMargin = 0;
                    lp.leftMargin = 0;
                    lp.height = intHeight;
                    lp.width = intWidth;
                    container.setLayoutParams(lp);
                }});
        } catch (Exception e) {e.printStackTrace();}
    }


    /**
     * Builds a fresh IMA setup for each request. The container gets a new ad UI layer, and the
     * display container joins videoAdPlayer to that layer. A new loader with adListener is
     * created, and a new callback list is made before requestAds so IMA's addCallback has
     * somewhere to store callbacks. Results arrive in AdListener.onAdsManagerLoaded or onAdError.
     */
    public void requestGoogleAd() {
        Log.i("requestGoogleAd: ", "requestGoogleAd -----------------");
        setAdTypeJS("google");
        glAdManager.hasGoogleAd = true;

        if (adsManager!=null)
            adsManager.destroy();

        setFullScreenContainer();

        adUiContainer = new FrameLayout(mActivity);
        container.addView(adUiContainer);
        adUiContainer.setLayoutParams(Util.getLayoutParamsBasedOnParent(adUiContainer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(videoAdPlayer);
        adDisplayContainer.setAdContainer(adUiContainer);

        // Create the IMA SDK settings.
        ImaSdkSettings settings = mSdkFactory.createImaSdkSettings();
        settings.setPlayerType(PLAYER_TYPE);
        settings.setPlayerVersion(PLAYER_VERSION);
        settings.setLanguage("en");


        // Create an AdsLoader.
        adsLoader = mSdkFactory.createAdsLoader( mActivity, settings, adDisplayContainer);

        // Add listeners for when ads are loaded and for errors.
        adListener = new AdListener();
        adsLoader.addAdErrorListener(adListener);
        adsLoader.addAdsLoadedListener(adListener);

        callbacks = new ArrayList<>();


        AdsRequest request = mSdkFactory.createAdsRequest();
        Log.i("adTagURL", Common.adTagURL + " ----------");
        request.setAdTagUrl(Common.adTagURL);

        request.setContentProgressProvider(contentProgressProvider);

        adsLoader.requestAds(request);
    }

    /**
     * Setting isAllAdsError makes the next switchAd take its give-up branch. So an IMA failure
     * ends the ad break instead of trying another provider.
     */
    public void onGoogleAdError() {
        Log.i("onGoogleAdError", "onGoogleAdError -----------------------------");
        glAdManager.hasGoogleAd = true;
        glAdManager.isAllAdsError = true;
        switchAd();
    }


    private String getGLAdRequestString(String functionName) {
        String strQuery = "";

        try {
            String strDomain = "";
            try {
                String strStreamURL = contentMedia.getUrl();
                strDomain = strStreamURL.substring(strStreamURL.indexOf("//") + 2);
                if (strDomain.indexOf(":") > 0)
                    strDomain = strDomain.substring(0, strDomain.indexOf(":"));
                else
                    strDomain = strDomain.substring(0, strDomain.indexOf("/"));
            } catch (Exception err) {}

            int intAdTypeID = glAdManager.getAdTypeID();

            String strItemName = "";
            int intPackageID = 124;
            int intContentType_ID = 1;
            String strContent_ID = "-1";
            try {
                strItemName = jsonStreamURL.getString("itemName");
                intPackageID = jsonStreamURL.getInt("PackageID");
                intContentType_ID = jsonStreamURL.getInt("ContentType_ID");
                strContent_ID = jsonStreamURL.getString("content_ID");
            } catch (Exception e) {}


            JSONObject oDevice = new JSONObject(jsInterface.getDevice());
            oDevice = oDevice.getJSONObject("devicebox");
            int intBoxID = oDevice.getInt("BoxID");
            int intLanguageID = oDevice.getInt("currentLanguage");
            String strCountry = oDevice.getString("country");
            String strProvince = oDevice.getString("Province");
            String strCity = oDevice.getString("city");
            String stDeviceModel = oDevice.getString("deviceModel");
            String strUserAgent = oDevice.getString("SetTopBoxType");

            int intDeviceTypeID = 8;
            int intDuration = -1;

            strQuery = "?f=" + functionName + "&deviceID=" + intBoxID + "&deviceTypeID=" + intDeviceTypeID +
                    "&itemNameAd=" + strItemName + "&packageID=" + intPackageID + "&genreID=" + intContentType_ID +
                    "&content_ID=" + strContent_ID + "&languageID=" + intLanguageID +
                    "&country=" + strCountry + "&province=" + strProvince + "&city=" + strCity + "&userAgent=" + strUserAgent +
                    "&deviceModel=" + stDeviceModel + "&adTypeId=" + intAdTypeID + "&intDuration=" + intDuration +
                    "&streamIP=" + strDomain + "&deviceIFA=" + jsInterface.deviceGAID +
                    "&playerWidth=" + screenWidth + "&playerHeight=" + screenHeight;
            Log.i("requestGLAd", "strQuery: " + strQuery + " --------------");
        } catch (Exception e) { Log.i("getGLAdRequestString", e.getMessage() + " ---------");}

        return strQuery;
    }


    /**
     * The local jsonStreamURL shadows the field, so the stored stream request is left unchanged.
     * The reply is routed by the tag prepareGLAdToPlay.
     */
    private void prepareGLAdToPlayCall() {
        try {
            String strQuery = getGLAdRequestString("prepareGLAdToPlay");
            Log.i("prepareGLAdToPlayCall", strQuery + " --------------");
            JSONObject jsonStreamURL = jsInterface.getJSONFromQuery(strQuery);
            JsonPostParams oP = new JsonPostParams(10000, jsInterface.strURL, jsonStreamURL, "prepareGLAdToPlay");
            (new JsonPost(this)).execute(oP);
        } catch (Exception e) {
            Log.i("prepareGLAdToPlayCall", "Error: " + e.getMessage() + " ----------");
            e.printStackTrace();
        }
    }


    /**
     * Marks the server-side provider as tried before posting, so a failure that leads back to
     * switchAd moves on. An exception while building the request goes straight to switchAd.
     */
    private void requestGLAd() {
        try {
            Log.i("requestGLAd", "requestGLAd -----------");
            setAdTypeJS("glad");
            glAdManager.hasGLAd = true;

            if (adsManager != null)
                adsManager.destroy();

            String strQuery = getGLAdRequestString("getGLAdAndroid");

            JSONObject jsonStreamURL = jsInterface.getJSONFromQuery(strQuery);
            JsonPostParams oP = new JsonPostParams(10000, jsInterface.strURL, jsonStreamURL, "getGLAdAndroid");
            (new JsonPost(this)).execute(oP);

        } catch (Exception e) {
            switchAd();
            e.printStackTrace();
        }
    }

    /**
     * Records that the server-side ad was tried and lets switchAd pick what comes next.
     */
    private void onGLAdError() {
        glAdManager.hasGLAd = true;
        Log.i("onGLAdError", "onGLAdError -----------------------------");
        switchAd();
    }


    /**
     * The ad view fills the container and is raised above the content. The page is then brought in
     * front of the ad and made visible, where adPlaybackListenerGL's displaySkippable call shows
     * its controls. The listener is attached after tryStartPlaying.
     */
    private void createGLAdPlayer(String strAdURL) {
        Log.i("createGLAdPlayer", strAdURL + " ------------");
        adPlayerContainer = new PlayerView(mActivity);
        container.addView(adPlayerContainer);
        adPlayerContainer.setLayoutParams(Util.getLayoutParamsBasedOnParent(adPlayerContainer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        adPlayerContainer.bringToFront();
        adPlayer = new GLBasicPlayer(mActivity, adPlayerContainer, screenWidth, screenHeight);

        GLMedia oAdMedia = new GLMedia(strAdURL, GLMedia.MediaType.MP4);

        adPlayer.tryStartPlaying(oAdMedia);
        adPlayer.addListener(adPlaybackListenerGL);
        webView.bringToFront();
        webView.setVisibility(View.VISIBLE);
    }

    //endregion

    //region SkipAd

    public void saveSkipTime() {
        try {
            Calendar cal = Calendar.getInstance();
            int day = cal.get(Calendar.DAY_OF_MONTH);
            FileHandler oF = new FileHandler(Common.fileSaveTime, mActivity);
            oF.write(day+"");
        } catch (Exception err){}
    }

    /**
     * Returns an empty string when the file cannot be read.
     */
    public String getSkipDay(){
        String strDay = "";
        try {
            FileHandler oF = new FileHandler(Common.fileSaveTime, mActivity);
            strDay = oF.read();

        } catch (Exception err){}
        return strDay;
    }

    /**
     * Returns true when nothing valid is stored, because parseInt throws on an empty or bad value.
     * Otherwise it returns true when the stored day differs from today's. Only the day of the
     * month is compared, so a stored 17 gives false on the 17th of any month.
     */
    public boolean isSkipTimeExpired(){
        boolean result = true;
        try {
            Calendar cal = Calendar.getInstance();
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int saveDay = Integer.parseInt(getSkipDay());
            result = (saveDay != day);
        } catch (Exception err) {}
        return result;
    }

    //endregion

    //region OnPostResult used for GLAd and getPlay
    @Override
    public void onPostResult(String strResult, JsonPostParams oParams) {
        // Parsing a reply that is not JSON throws a JSONException, which sends "Request failed: …"
        // to the page through the request's onError name. The tag checks below are independent
        // ifs, and each reply matches at most one tag.
        try{
            JSONObject oResponce = new JSONObject(strResult);
            try {
                // If the Error text contains "connect", the stored keys are cleared, new ones are
                // requested and this result is dropped. A response with no Error key throws, and
                // the exception is ignored.
                if (oResponce.getString("Error").indexOf("connect") >= 0) {
                    Common.pk = "";
                    Common.ps = "";
                    jsInterface.getAuthKeys("getOnlyAuthKeys");
                    return;
                }
            } catch (Exception err) {}

            // An empty resp array counts as a failed server-side ad. Otherwise only the first
            // entry is used, and its URL has ".ts" replaced by ".mp4"; for example, ad.ts becomes
            // ad.mp4.
            if (oParams.onSuccessJava.equalsIgnoreCase("getGLAdAndroid")) {
                Log.i("onGLAdData", oResponce.toString() + " -----------");
                JSONArray aGLAdData = oResponce.getJSONArray("resp");

                if (aGLAdData.length() == 0) {
                    onGLAdError();
                } else {
                    String strURL = aGLAdData.getJSONObject(0).getString("url");
                    strURL = strURL.replace(".ts", ".mp4");

                    // Skip settings are reset first so values from an earlier ad do not carry
                    // over. All three are read in one try, so a missing key leaves it and the keys
                    // after it at these defaults. Example: if duration is missing, glAdDuration
                    // stays 0 and isSkippable stays false even when isSkippable is present.
                    glAdManager.skippableAfter = 0;
                    glAdManager.glAdDuration = 0;
                    glAdManager.isSkippable = false;

                    try {
                        glAdManager.skippableAfter = aGLAdData.getJSONObject(0).getInt("skippableAfter");
                        glAdManager.glAdDuration = aGLAdData.getJSONObject(0).getInt("duration");
                        glAdManager.isSkippable = aGLAdData.getJSONObject(0).getBoolean("isSkippable");
                    } catch (Exception err) {}

                    createGLAdPlayer(strURL);
                }
            }

            if (oParams.onSuccessJava.equalsIgnoreCase("getPlayURL")) {
                String strPlayURL = oResponce.getString("resp");
                callJS("commonPlayer.setFinalPlayURL('" + escapeJS(strPlayURL) + "')");

                contentMedia = new GLMedia(strPlayURL, GLMedia.MediaType.HLS);
                if (strPlayURL.toLowerCase().contains("zixi://"))
                    contentMedia = new GLMedia(strPlayURL, GLMedia.MediaType.ZIXI);
                if (oActivity != null)
                    if (oActivity .streamType.contains("vod"))
                        contentMedia = new GLMedia(strPlayURL, GLMedia.MediaType.VODHLS);

                contentMedia.isRadio = false;
                playMedia();
            }

            // resp is an ad window length in seconds, as onGetAdResolution uses it.
            if (oParams.onSuccessJava.equalsIgnoreCase("onGetAdResolution")) {
                int intDuration = oResponce.getInt("resp");
                Log.i("onSuccessJava", " onGetAdResolution: " + intDuration + " ------ ");
                onGetAdResolution(intDuration);
            }

        } catch (JSONException err) {
            callBackJS(oParams.onError, "Request failed: " + err.getMessage());
        }
    }

    /**
     * Content starts at once only when no preroll is due. Otherwise the preroll's end or failure
     * starts content through resumeContent.
     */
    private void playMedia(){
        if (shouldPlayPreroll()) {
            requestAd("VODPreroll");
        } else {
            playContentBegin();
            setBrowserVisibility();
        }
    }

    /**
     * Only VOD gets prerolls. The first VOD play on a new day saves the day and skips the preroll.
     * Later plays that day alternate, so plays 1 to 4 give skip, preroll, skip, preroll. Because
     * didSkipAd starts false, the first play after a restart on the same day also skips.
     */
    private boolean shouldPlayPreroll() {
        if (contentMedia.isVOD) {
            if (isSkipTimeExpired()) {
                saveSkipTime();
                playPreroll = false;
                didSkipAd = true;
            } else {
                if (didSkipAd) {
                    didSkipAd = false;
                    playPreroll = true;
                } else {
                    didSkipAd = true;
                    playPreroll = false;
                }
            }
        } else {
            playPreroll = false;
        }

        Log.i("contentMedia.isVOD", contentMedia.isVOD + " -------");
        Log.i("shouldPlayPreroll", playPreroll + " -------");
        return playPreroll;
    }

    //endregion OnPostResult used for GLAd and getPlay

    private void setAdTypeJS(String strType) {
        callJS("commonPlayer.setAdType(" + "'" + strType + "')");
    }

    /**
     * Keeps the Java flag and the page's commonPlayer.isAdPlaying in step. The page's copy changes
     * only when the posted script runs.
     */
    private void setAdPlayingStatus(boolean value) {
        mIsAdPlaying = value;
        callJS("commonPlayer.isAdPlaying=" + value);
    }

    //region GoogleImaAds

    //region Google Ads Listeners
    private AdListener adListener;

    ///////////////////////////////////////////////////////////////////////////////
    private class AdListener implements AdErrorEvent.AdErrorListener,
            AdsLoader.AdsLoadedListener, AdEvent.AdEventListener {
        /**
         * One AdListener instance receives the loader's errors, the loader's manager-loaded event
         * and the manager's events and errors. An error counts as a response, so the 3 s watchdog
         * does not report a second failure.
         */
        @Override
        public void onAdError(AdErrorEvent adErrorEvent) {
            Log.i("onAdError: ", adErrorEvent.getError().getMessage() + " -------------");
            didAdStart = true;
            onGoogleAdError();
        }

        @Override
        public void onAdEvent(AdEvent adEvent) {
            // Any event, not only a start, tells the watchdog that IMA answered.
            didAdStart = true;
            AdEvent.AdEventType adEventType = adEvent.getType();
            switch (adEventType) {
                // If LOADED arrives with no manager, the ad break is ended the same way as
                // CONTENT_RESUME_REQUESTED.
                case LOADED:
                    if (adsManager != null) {
                        adsManager.start();
                    } else {
                        Log.i("onAdEvent", "adsManager is null, when ad loaded!!!");
                        if (glAdManager.adType.equalsIgnoreCase("VODPostroll")) {
                            callJS("SwitchBack()");
                        } else {
                            checkResumeContent();
                        }
                    }
                    break;
                // A VOD postroll hands control back to the page through SwitchBack(); any other ad
                // type goes through checkResumeContent, which may request another live midroll.
                case CONTENT_RESUME_REQUESTED:
                    Log.i("onAdEvent", "CONTENT_RESUME_REQUESTED mIsAdPlaying: " + mIsAdPlaying + " ---------------");

                    if (glAdManager.adType.equalsIgnoreCase("VODPostroll")) {
                        callJS("SwitchBack()");
                    } else {
                        checkResumeContent();
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * The manager is restricted to video/mp4, the type createGoogleAdPlayer gives its GLMedia.
         * After init, didAdStart is cleared and checkAdStarted is armed for 3000 ms.
         */
        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            Log.i("onAdsManagerLoaded", "onAdsManagerLoaded ---------------");
            // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
            // events for ad playback and errors.
            adsManager = adsManagerLoadedEvent.getAdsManager();

            // Attach event and error event listeners.
            adsManager.addAdErrorListener(this);
            adsManager.addAdEventListener(this);

            AdsRenderingSettings adsRenderingSettings = mSdkFactory.createAdsRenderingSettings();
            List<String> lstMime = new ArrayList<String>();
            lstMime.add("video/mp4");
            adsRenderingSettings.setMimeTypes(lstMime);
            adsManager.init(adsRenderingSettings);
            didAdStart = false;
            setTimeout(checkAdStarted, 3000);
        }
    }
    //endregion


    private VideoProgressUpdate oldVpu;
    /**
     * IMA gets content progress only while no ad player exists and the content reports a duration
     * above 0. Otherwise, for example with a duration of 0, it is told the time is not ready.
     */
    private final ContentProgressProvider contentProgressProvider = new ContentProgressProvider() {
        @Override
        public VideoProgressUpdate getContentProgress() {
            if ((adPlayer == null) && (contentPlayer != null) && (contentPlayer.getDuration() > 0)) {
                return new VideoProgressUpdate(contentPlayer.getCurrentPosition(),
                        contentPlayer.getDuration());
            } else {
                return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            }
        }
    };

    /**
     * Releases the one-request-at-a-time lock on ad-duration requests, 10 s after it was taken in
     * onVideoSizeChanged.
     */
    Runnable clearInAdRequest = new Runnable() {
        @Override
        public void run() {
            try {
                glAdManager.isInAdDurationRequest = false;
            } catch (Exception err) {}
        }
    };

    /**
     * Runs when a live ad window's length has passed. It clears isAllAdsError for the next break.
     * If an ad is still flagged as playing, it asks the server again, and a short reply then ends
     * the break in onGetAdResolution.
     */
    Runnable forceResumeContent = new Runnable() {
        public void run() {
            Log.i("forceResumeContent", "forceResumeContent mIsAdPlaying: " + mIsAdPlaying + "------------------------------------");
            glAdManager.isAllAdsError = false;
            if (mIsAdPlaying) {
                getAdResolution();
            }
        }
    };

    /**
     * Fires 3 s after the IMA manager loads; if IMA has sent no event or error by then, the Google
     * ad counts as failed.
     */
    Runnable checkAdStarted = new Runnable() {
        @Override
        public void run() {
            try {
                if (!didAdStart){
                    onGoogleAdError();
                }
            } catch (Exception e) {}
        }
    };

    /**
     * Runs 4 s after buffering starts. If a VOD player is still buffering, it jumps 6000 ms ahead;
     * for example, stuck at 120000 it seeks to 126000. Live media is left alone, and a missing
     * player only raises an ignored exception.
     */
    Runnable checkForContentResume = new Runnable() {
        public void run() {
            try {
                if (contentMedia.isVOD) {
                    if (contentPlayer.isBuffering) {
                        Log.i("checkForContentResume", " ----------");
                        contentPlayer.seekTo(contentPlayer.getCurrentPosition() + 6000);
                    }
                }
            } catch (Exception err) {}
        }
    };
    //endregion

    //region Google Ad Playback

    public final VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {
        // IMA drives ad playback through this object. loadAd already builds the ad player and
        // calls tryStartPlaying, so playAd has nothing left to do.
        @Override
        public void playAd() {
        }

        @Override
        public void loadAd(String adUrl) {
            createGoogleAdPlayer(adUrl);
        }

        // Ends the ad break the same way as a server-side ad ending: a VOD postroll stops through
        // the page, and anything else goes to checkResumeContent.
        @Override
        public void stopAd() {
            Log.i("videoAdPlayer", "videoAdPlayer.stopAd ------------");
            if (glAdManager.adType.equalsIgnoreCase("VODPostroll")) {
                callJS("commonPlayer.stopGLAdPostRoll()");
            } else {
                checkResumeContent();
            }
        }

        @Override
        public void pauseAd() {
            if (adPlayer != null)
                adPlayer.pause();
        }

        @Override
        public void resumeAd() {
            if (adPlayer != null)
                adPlayer.resume();
        }

        /** Volume is always reported as 0. */
        @Override
        public int getVolume() {
            return 0;
        }

        /** Add a VideoAdPlayer callback to this player. */
        @Override
        public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
            // callbacks is created in requestGoogleAd before requestAds, so IMA's registrations
            // land in the list for the current request.
            callbacks.add(videoAdPlayerCallback);
        }

        /** Remove a VideoAdPlayer callback from this player. */
        @Override
        public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
            callbacks.remove(videoAdPlayerCallback);
        }

        /** VideoAdPlayer method, get current ad progress for IMA. */
        @Override
        public VideoProgressUpdate getAdProgress() {
            // The ad player's progress takes precedence. Content progress is reported only when no
            // ad player exists, and not-ready is reported when neither player exists.
            VideoProgressUpdate vpu = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            if ((adPlayer == null) && (contentPlayer == null)) {
                vpu = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
            } else if (adPlayer != null) {
                vpu = new VideoProgressUpdate(adPlayer.getCurrentPosition(),
                        adPlayer.getDuration());
            } else { // Else the content player is playing.
                vpu = new VideoProgressUpdate(contentPlayer.getCurrentPosition(),
                        contentPlayer.getDuration());
            }
            if (oldVpu == null)
                oldVpu = vpu;

            oldVpu = vpu;
            return vpu;
        }
    };

    ///////////////////////////////////////////////////////////////////////////////

    private final SimpleExoPlayer.VideoListener contentVideoListener = new SimpleExoPlayer.VideoListener() {
        // Attached in playContentBegin and removed in destroyContentPlayer, so it only follows the
        // current content player.
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            Log.i("onVideoSizeChanged", "contentVideoListener width: " + width + " height: " + height + "------------");

            // A width of 100 signals an ad replacement window in the stream.
            // isInAdDurationRequest allows one request at a time. clearInAdRequest releases it
            // after 10 s even if no reply comes.
            if (width == 100 && !mIsAdPlaying && !glAdManager.isInAdDurationRequest) {
                glAdManager.isInAdDurationRequest = true;
                getAdResolution();
                setTimeout(clearInAdRequest, 10000);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            Log.i("onRenderedFirstFrame", "------------");
        }
    };

    /**
     * Turns content player states into page callbacks: onBufferingStart, onRenderingStart,
     * onSeekComplete, onCompletion and onError. It also runs the buffering watchdog and the
     * one-time VOD resume jump.
     */
    private final Player.EventListener contentPlaybackListener =
            new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    try {
                        switch (playbackState) {
                            case Player.STATE_BUFFERING:
                                Log.v(TAG, "onPlayerStateChanged STATE_BUFFERING -------");
                                callBackJS("onBufferingStart", "");
                                contentPlayer.isBuffering = true;
                                setTimeout(checkForContentResume, 4000);
                                break;
                            case Player.STATE_READY:
                                Log.v(TAG, "onPlayerStateChanged STATE_READY --------");
                                if (!contentMedia.isRadio) {
                                    contentPlayer.setFullScreen();
                                }
                                contentPlayer.isBuffering = false;
                                callBackJS("onRenderingStart", "");
                                // isSeeking is set outside this listener. When a seek finishes, it
                                // is cleared, the page is told and playback is switched on.
                                if (contentPlayer.isSeeking) {
                                    contentPlayer.isSeeking = false;
                                    callBackJS("onSeekComplete", "");
                                    contentPlayer.setPlayWhenReady(true);
                                }
                                if (contentMedia.isVOD) {
                                    try {
                                        // jumpPosition is used as a position in milliseconds and
                                        // only honoured above 60000. It is set to 0 before
                                        // seeking, so later READY events do not seek again.
                                        // Example: 90000 seeks to 90000; 45000 starts from the
                                        // beginning and leaves the key as it is.
                                        int intResumeDifference = 60000;
                                        int intPlayFrom = jsonStreamURL.getInt("jumpPosition");

                                        if (intPlayFrom > intResumeDifference) {
                                            jsonStreamURL.put("jumpPosition", 0);
                                            contentPlayer.seekTo(intPlayFrom);
                                        }
                                    } catch (Exception err) {}
                                }
                                break;
                            case Player.STATE_ENDED:
                                Log.v(TAG, "onPlayerStateChanged STATE_ENDED Listener----------");
                                callBackJS("onCompletion", "");
                                break;
                            case Player.STATE_IDLE:
                                Log.v(TAG, "onPlayerStateChanged STATE_IDLE -------");
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The player is released and the field cleared, so later page calls see no player;
                // the page is then told through onError.
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    Log.v(TAG, "contentPlaybackListener onPlayerError ------");
                    if (contentPlayer != null) {
                        contentPlayer.release();
                        contentPlayer = null;
                    }
                    callBackJS("onError", "");
                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups,
                                            TrackSelectionArray trackSelections) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) { }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                }

                @Override
                public void onSeekProcessed() {
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                }
            };

    ///////////////////////////////////////////////////////////////////////////////
    private final Player.EventListener adPlaybackListener =
            new Player.EventListener() {
                // Used for IMA ad playback. Reaching the end notifies every registered IMA
                // callback with onEnded, so IMA can move on. A playback error marks the Google ad
                // as failed.
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    try {
                        switch (playbackState) {
                            case Player.STATE_ENDED:
                                Log.v(TAG, "adPlaybackListener onPlayerStateChanged STATE_ENDED ----------");
                                for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                                    callback.onEnded();
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups,
                                            TrackSelectionArray trackSelections) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) { }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { }

                @Override
                public void onSeekProcessed() { }

                @Override
                public void onRepeatModeChanged(int repeatMode) { }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    Log.v(TAG, "adPlaybackListener onPlayerError ------");
                    onGoogleAdError();
                }

                @Override
                public void onPositionDiscontinuity(int reason) { }
            };
    ///////////////////////////////////////////////////////////////////////////////

    private final Player.EventListener adPlaybackListenerGL =
            new Player.EventListener() {
                // Used for the server-side ad. READY sends the skip settings to the page; for
                // example, a 30 s ad skippable after 5 s gives displaySkippable('30','5',true).
                // ENDED ends the break the same way as stopAd, and an error lets switchAd try the
                // next provider.
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    try {
                        switch (playbackState) {
                            case Player.STATE_READY:
                                callJS("commonPlayer.displaySkippable('" + glAdManager.glAdDuration + "','" + glAdManager.skippableAfter + "'," +  glAdManager.isSkippable + ")");
                                break;
                            case Player.STATE_ENDED:
                                Log.v(TAG, "adPlaybackListenerGL onPlayerStateChanged STATE_ENDED ----------");
                                if (glAdManager.adType.equalsIgnoreCase("VODPostroll"))
                                    callJS("commonPlayer.stopGLAdPostRoll()");
                                else
                                    checkResumeContent();
                                break;
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                }

                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) { }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) { }

                @Override
                public void onLoadingChanged(boolean isLoading) { }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) { }

                @Override
                public void onSeekProcessed() { }

                @Override
                public void onRepeatModeChanged(int repeatMode) { }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    Log.v(TAG, "adPlaybackListenerGL - onPlayerError ------");
                    onGLAdError();
                }

                @Override
                public void onPositionDiscontinuity(int reason) { }
            };

    /**
     * The ad video view is added and raised, then the IMA UI layer is removed and added again so
     * that it is drawn above the video. Exceptions are only logged, which leaves the
     * checkAdStarted watchdog or IMA to report the failure.
     */
    private void createGoogleAdPlayer(String adURL) {
        try {
            adPlayerContainer = new PlayerView(mActivity);
            container.addView(adPlayerContainer);
            adPlayerContainer.setLayoutParams(Util.getLayoutParamsBasedOnParent(adPlayerContainer, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            adPlayerContainer.bringToFront();
            container.removeView(adUiContainer);
            container.addView(adUiContainer);

            adPlayer = new GLBasicPlayer(mActivity, adPlayerContainer, screenWidth, screenHeight);

            GLMedia oAdMedia = new GLMedia(adURL, GLMedia.MediaType.MP4);

            adPlayer.tryStartPlaying(oAdMedia);
            adPlayer.addListener(adPlaybackListener);
        } catch (Exception err) {
            Log.i("createAdPlayerexc", err.getMessage() + " -----------------------");
        }
    }

    /**
     * Reads deviceID from the device JSON. adTypeId is 2 for live and 4 for VOD content. The local
     * request body shadows jsonStreamURL, and the reply comes back under the tag
     * onGetAdResolution.
     */
    private void getAdResolution() {
        try {
            JSONObject oDevice = new JSONObject(jsInterface.getDevice());
            int intDeviceID = oDevice.getJSONObject("devicebox").getInt("deviceID");
            Log.i("getAdResolution", "intDeviceID: " + intDeviceID + " -------------");
            int intAdTypeId = 2;
            if (contentMedia.isVOD)
                intAdTypeId = 4;

            String strQuery = "?f=getADResolutionAndroid&deviceID=" + intDeviceID + "&adTypeId=" + intAdTypeId;
            JSONObject jsonStreamURL = jsInterface.getJSONFromQuery(strQuery);
            JsonPostParams oP = new JsonPostParams(10000, jsInterface.strURL, jsonStreamURL, "onGetAdResolution");
            (new JsonPost(this)).execute(oP);
        } catch (Exception err) {
            Log.i("getAdResolution", "Error: " + err.getMessage() + " -------------");
            err.printStackTrace();
        }
    }

    /**
     * IMA reports progress in seconds, so this returns seconds left in the current IMA ad.
     * Example: 10.0 of 30.0 gives 20.0. It returns 0 when there is no manager or progress cannot
     * be read.
     */
    public float getRemainingAdTime() {
        try {
            if (adsManager != null) {
                VideoProgressUpdate videoProgressUpdate = adsManager.getAdProgress();
                float fltCurrentTime = videoProgressUpdate.getCurrentTime();
                float fltTotalDuration = videoProgressUpdate.getDuration();
                return fltTotalDuration - fltCurrentTime;
            }
        } catch (Exception err) {}
        return 0;
    }

    /**
     * A reply under 5 means there is no usable window: content is restarted only if an IMA ad
     * still has more than 5 s left, and no timer is set. Otherwise the length and start time are
     * stored for checkResumeContent's remaining-time check, and a midroll is requested unless an
     * ad is already playing. forceResumeContent is armed after the window; for example, 30 becomes
     * 30000 ms, and a new window restarts that timer.
     */
    public void onGetAdResolution(int intDuration) {

        if (intDuration < 5) {
            float fltRemaining = getRemainingAdTime();
            Log.i("fltRemaining", "fltRemaining: " + fltRemaining + " --------------------------");
            if (fltRemaining > 5) {
                destroyContentPlayer();
                resumeContent();
            }
            return;
        }

        Log.i("onGetAdResolution", "Ad Duration: " + intDuration + " --------------------------");

        glAdManager.intMidrollDuration = intDuration;
        glAdManager.lngReplacementStart = System.currentTimeMillis();
        if (!mIsAdPlaying)
            requestAd("LiveMidroll");

        setTimeout(forceResumeContent, intDuration * 1000);
    }
    //endregion GoogleImaAds

    public enum PlayerStatus {
        Idle,
        Initialized,
        Preparing,
        Prepared,
        Started,
        Stopped,
        Paused,
        PlayBackComplete,
        End,
        Error
    }
}
