/*
 * Shows an AdView banner inside the activity's adPlace layout and moves that layout around the
 * screen. The constructor sizes the banner from browserWidth against a 1280-wide reference. show
 * and showBannerScreenSaver then pick a position, make the AdView visible, resume it and load a
 * new ad request, while hide pauses it and removes it from view. Every view change is posted
 * through mHandler onto the main looper, so these methods can be called from other threads.
 */
package com.dornemex.glwiztv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class GLBanner {

    private AdView mAdView;
    private RelativeLayout adPlace;
    public  int browserWidth=0;
    public  int browserHeight=0;

    public  int screenWidth=0;
    public  int screenHeight=0;

    public  String pageName="";
    public  int bannerWidth=400;
    private Context mContext;
    private Handler mHandler;
    /**
     * Set true by both show methods and false by hide; hide returns early while it is false, so
     * repeated hides post nothing.
     */
    public  boolean isVisible=false;

    public GLBanner(Context mContext, int intWidth, int intHeight, int intScreenWidth, int intScreenHeight) {
        Log.i("GLBanner","init ---------");
        this.mContext = mContext;
        this.mHandler = new Handler(mContext.getMainLooper());

        this.browserWidth=intWidth;
        this.browserHeight=intHeight;

        this.screenWidth=intScreenWidth;
        this.screenHeight=intScreenHeight;

        ////////////////Setting Ads /////////////////////
        adPlace = ((Activity) mContext).findViewById(R.id.adPlace);
        setAdMobView();
        adPlace.bringToFront();
        adPlace.setBackgroundColor(Color.TRANSPARENT);

    }

    /////////////////////AdMOB
    private void setAdMobView() {
        try{
            if(mAdView !=null){
                ((ViewManager) mAdView.getParent()).removeView(mAdView);
            }

            // Width is scaled against a 1280 reference: browserWidth 1920 gives 1.5 and a 600-wide
            // banner, 1280 keeps 400, and 0 gives a width of 0.
            float scalePercent=(float)browserWidth/1280;

            bannerWidth=Math.round(400*scalePercent);
            AdSize adSize = new AdSize(bannerWidth, 50);
            this.mAdView = new AdView(mContext);
            this.mAdView.setAdSize(adSize);
            this.mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            adPlace.addView(mAdView);
        }catch (Exception e){
            Log.i("setAdMobView",""+e.getMessage()+" --------");
        }

    }
    public void hide() {
        if(!isVisible){
            return;
        }
        isVisible=false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdView.pause();
                mAdView.setVisibility(View.GONE);
            }
        });

    }

    public void showBannerScreenSaver(String pageName) {
        try{
            this.pageName=pageName;
            isVisible=true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adPlace.bringToFront();

                    // Place the banner at a random position on screen
                    float x=(float) Math.random();
                    // x lies in [0,1) and leftAd sits bannerWidth to the left of the chosen point:
                    // screenWidth 1920, bannerWidth 600 and x 0.5 give 360, and anything below 0
                    // is clamped to 0.
                    float leftAd = (x*screenWidth) - bannerWidth;
                    if(leftAd<0){
                        leftAd=0f;
                    }
                    float y=(float) Math.random();
                    // The 50 matches the banner height given to AdSize; screenHeight 1080 with y
                    // 0.1 gives 58, while y 0.02 gives -28.4, which is clamped to 0.
                    float topAd = (y*screenHeight) - 50;
                    if(topAd<0){
                        topAd=0f;
                    }
                    adPlace.setX(leftAd);
                    adPlace.setY(topAd);
                    mAdView.setVisibility(View.VISIBLE);
                    mAdView.resume();
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
            });
        }catch (Exception e) {
            Log.i("show error",e.getMessage()+" ---------");
        }


    }

    public void show(String pageName) {

        try{
            this.pageName=pageName;
            if(pageName.equals("p1")){
                this.hide();
                return;
            }

            isVisible=true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adPlace.bringToFront();

                    // With browserWidth 1920 and screenWidth 1920, scalePercent is 1.5 and
                    // ratioScreen is 1; a browserWidth of 0 makes these float divisions yield
                    // infinity or NaN rather than throw.
                    float scalePercent=(float)browserWidth/1280;
                    float ratioScreen=(float)screenWidth/browserWidth;

                    // Default spot: left is 90 scaled by both factors, and top is one scaled
                    // banner height above the bottom, so the example gives left 135 and, for
                    // screenHeight 1080, top 1030.
                    float leftAd = 90*ratioScreen;
                    float topAd = screenHeight - (50*ratioScreen);

                    // pageName is read when the posted task runs, not when show was called, so a
                    // later call can change which branch is taken.
                    if(GLBanner.this.pageName.equals("p1")|| GLBanner.this.pageName.equals("language")){
                         // Centres a 320-wide area horizontally; the example gives left 800 and
                         // top 550*1*1.5 = 825.
                         leftAd = (screenWidth- (320*ratioScreen))/2;
                         topAd = 550*ratioScreen*scalePercent;
                    }
                   else{
                        leftAd *=scalePercent;
                        if(leftAd<0){
                            leftAd=0f;
                        }
                    }

                    adPlace.setX(leftAd);
                    adPlace.setY(topAd);
                    mAdView.setVisibility(View.VISIBLE);
                    mAdView.resume();
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
            });
        }catch (Exception e) {
            Log.i("show error",e.getMessage()+" ---------");
        }

    }

    private void runOnUiThread(Runnable action) {
        this.mHandler.removeCallbacks(action);
        this.mHandler.post(action);
    }

}
