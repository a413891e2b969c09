/*
 * Plays a GLMedia through a SimpleExoPlayer bound to the activity's player_view, which is looked
 * up again on every start. startPlaying marks the status Started and resolves finalURL: Zixi URLs
 * are turned into a request through mProxyInterface, and other URLs are used as they are. It then
 * builds a new player and starts it at full volume. Radio media keeps the view at 2x2 and does not
 * attach the player to it. Zixi durations come from ZIXI_GetInfo rather than from the player.
 * Layout changes go through mHandler onto the main looper.
 */
package com.dornemex.glwiztv;

import ZenraNex.Interface;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class GLMediaPlayer {

    private SimpleExoPlayer mPlayer;
    private Activity mActivity;
    private Handler mHandler;
    /**
     * Created in the constructor and set to null by clearZixiProxy; after that, getFinalURL throws
     * inside its try and falls back to the unchanged URL.
     */
    public Interface mProxyInterface;
    private Interface.Statistics mZixiStats;
    /**
     * Request counter passed to ZIXI_GenerateRequest; because of the post-increment, the first
     * request uses 0, the next uses 1, and so on.
     */
    private int mToken;
    private GLPlayer.PlayerStatus mStatus;
    private SimpleExoPlayerView mPlayerView;
    public boolean isBuffering;
    public boolean isSeeking;
    private int screenWidth = 0;
    private int screenHeight = 0;

    private static final String TAG = "mediaPlayer";
    public GLMedia oMedia;
    public int numberOfTries=0;

    public GLMediaPlayer(Activity mActivity, int intScreenWidth, int intScreenHeight) {
        try {
            mProxyInterface = new Interface();
            this.mActivity = mActivity;
            this.screenWidth = intScreenWidth;
            this.screenHeight = intScreenHeight;
            mHandler = new Handler(this.mActivity.getMainLooper());
            this.mStatus=GLPlayer.PlayerStatus.Idle;
            mToken = 0;
            this.isBuffering=false;
            this.isSeeking=false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * finalURL is resolved in startPlaying rather than here, because Zixi URLs need the generated
     * request.
     */
    public void tryStartPlaying(GLMedia oMedia) {
        this.numberOfTries=0;
        this.oMedia=oMedia;
        startPlaying();
    }
    public void startPlaying(){
        // Status is set before anything can throw, so stop will still release even if this start
        // fails partway.
        this.mStatus=GLPlayer.PlayerStatus.Started;
        this.oMedia.finalURL=this.getFinalURL();
        Log.i("finalURL",this.oMedia.finalURL+" -------");
        BandwidthMeter bandwidthMeter =  new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector( videoTrackSelectionFactory );
        Allocator mAllocator = new DefaultAllocator(true, 12 * 1000);
        LoadControl mLoadControl = new DefaultLoadControl();
        DefaultRenderersFactory renderersFactory =
                new DefaultRenderersFactory(mActivity, null,
                        DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        mPlayer = ExoPlayerFactory.newSimpleInstance(renderersFactory,trackSelector,mLoadControl);

        // The view is looked up again on each start; until the first start, mPlayerView is null.
        mPlayerView = this.mActivity.findViewById(R.id.player_view);
        Log.i("oMedia","oMedia.isRadio: "+this.oMedia.isRadio+" ----------------------");

        // For radio the view is shrunk to 2x2 at the origin and the new player is not attached to
        // it, so no video is drawn there.
        if(this.oMedia.isRadio){
            setPip(0,0, 2, 2);
        }else{
            mPlayerView.setUseController(false);
            mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            mPlayerView.requestFocus();
            mPlayerView.setPlayer(mPlayer);
        }

        MediaSource mediaSource =this.oMedia.getSource(mActivity);
        mPlayer.prepare(mediaSource);
        mPlayer.setPlayWhenReady(true);
        mPlayer.setVolume(1);
    }

    private String getFinalURL() {
        String mPath=this.oMedia.getUrl();
        try{
            if(this.oMedia.isZixi){
                Log.i("isZixi",this.oMedia.isZixi+" -------------------");
                Log.i("ZixiMpathbefore", "------ " + mPath);
                String mSource = "";

                try{
                    mSource = mPath.substring(7, mPath.indexOf(":", 7));
                }catch(Exception e){
                }

                // The value returned by the request replaces mPath and becomes finalURL; if either
                // call throws, the outer catch logs it and the unchanged URL is returned.
                mProxyInterface.ZIXI_StartProxy();
                mPath = mProxyInterface.ZIXI_GenerateRequest(-1, mToken++, 0, mPath, false, 1, true, mSource, null);

            }
        }catch(Exception e){
            Log.i("getFinalURL","Error: "+e.getMessage()+" ----------");
            e.printStackTrace();
        }

        Log.i("mPath: ", mPath + " -------------------------------------");
        return mPath;
    }
    public void addListener(Player.EventListener listener) {
        // Listeners added before startPlaying are silently dropped, and each start builds a new
        // player, so listeners have to be added again after every start.
        if(mPlayer!=null){
            mPlayer.addListener(listener);
        }

    }

    public void addVideoListener(SimpleExoPlayer.VideoListener listener) {
        if(mPlayer!=null){
            mPlayer.addVideoListener(listener);
        }

    }

    public void removeListener(Player.EventListener listener) {
        try{
            if(mPlayer!=null){
                mPlayer.removeListener(listener);
            }
        }catch (Exception e){

        }

    }

    public void removeVideoListener(SimpleExoPlayer.VideoListener listener) {
        try{
            if(mPlayer!=null){
                mPlayer.removeVideoListener(listener);
            }
        }catch (Exception e){
        }

    }

    public void pause() {
        // Needs a started player; after release mPlayer is null and this throws.
        mPlayer.setPlayWhenReady(false);
    }

    public void resume() {
        mPlayer.setPlayWhenReady(true);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayer.setPlayWhenReady(playWhenReady);
    }

    public long getCurrentPosition() {
        long currentPosition = 0;
        try {
            if(mPlayer !=null){
                currentPosition = mPlayer.getCurrentPosition();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentPosition;
    }

    public void release() {
        // Shrinks the view before freeing the player; unlike stop, this runs whatever mStatus is,
        // so it can be called more than once.
        hide();
        this.mStatus=GLPlayer.PlayerStatus.End;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public long getDuration() {
        // 3000 is returned when the lookup throws, for example after release for non-Zixi media or
        // when oMedia is null; a Zixi item with a null mProxyInterface also gets 3000.
        long lngDuration = 3000;
        try {

            if (this.oMedia.isZixi) {
                if (mProxyInterface != null) {
                    mZixiStats = mProxyInterface.ZIXI_GetInfo();
                    // For Zixi media the length is FileLengthMs from ZIXI_GetInfo, not the
                    // player's duration.
                    lngDuration = mZixiStats.FileLengthMs;
                }

            } else {
                lngDuration = mPlayer.getDuration();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lngDuration;
    }

    /**
     * release and stop leave mProxyInterface untouched; only this method stops, disconnects and
     * drops it, after which Zixi URLs play unchanged and their duration reads 3000.
     */
    public void clearZixiProxy() {

        Log.i("clearZixiProxy"," ---------");
        if (mProxyInterface != null) {
            mProxyInterface.ZIXI_StopProxy();
            mProxyInterface.ZIXI_Disconnect();
            mProxyInterface = null;

        }
    }

    public void stop() {
        // Only a Started player is stopped; a second stop, or one before any start, returns at
        // once.
        if(this.mStatus!=GLPlayer.PlayerStatus.Started){
            return;
        }
        Log.i("stop"," GLMediaPlayer -----------------------");
        this.mStatus=GLPlayer.PlayerStatus.End;
        try {
            release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void seekTo(long position) {
        try {
            long lngDuration = this.getDuration();
            Log.i("seekTo","position: "+position+" lngDuration: "+lngDuration+" started seeking --------");
            // With the 3000 fallback, a request for 5000 goes to 3000, while an unknown length
            // (C.TIME_UNSET) lets position pass through unchanged.
            if (position <= lngDuration || lngDuration == C.TIME_UNSET) {
                mPlayer.seekTo(position);
            } else {
                mPlayer.seekTo(lngDuration);
            }

            this.isSeeking = true;
        } catch (Exception e) {
            // Any failure, such as there being no player, leaves isSeeking false.
            this.isSeeking = false;
        }
    }

    public void hide() {
        setPip(0,0, 2, 2);
    }
    public void show() {
        // mPlayerView is assigned by startPlaying, so show is meant to be called after a start.
        setFullScreen();
    }
    public void setPip(final int intLeft, final int intTop, final int intWidth,
                       final int intHeight) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(intWidth, intHeight);
                    lp.topMargin = intTop;
                    lp.leftMargin = intLeft;
                    // No view yet when released before a start.
                    if (mPlayerView != null)
                        mPlayerView.setLayoutParams(lp);
                }
            });
        } catch (Exception e) {
            Log.i("setPip","Error: "+e.getMessage()+" --------------");
            e.printStackTrace();
        }
    }

    public void setFullScreen() {
        try {
            final int intHeight = this.screenHeight;
            final int intWidth = this.screenWidth;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(intWidth, intHeight);
                    lp.topMargin = 0;
                    lp.leftMargin = 0;
                    lp.height = intHeight;
                    lp.width = intWidth;
                    mPlayerView.setLayoutParams(lp);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runOnUiThread(Runnable action) {
        this.mHandler.removeCallbacks(action);
        this.mHandler.post(action);
    }
}
