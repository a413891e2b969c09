/*
 * Plays a GLMedia through a SimpleExoPlayer shown in a PlayerView supplied by the caller.
 * tryStartPlaying resets numberOfTries and copies the media's URL into finalURL. startPlaying then
 * stops any running session, builds a new player with adaptive track selection, prepares the
 * source from GLMedia.getSource and plays at volume 0.4. mStatus moves from Idle to Started to
 * End, and stop acts only in Started. Layout changes are posted to the main looper, and the
 * pass-through calls need a player that has been started and not yet released.
 */
package com.dornemex.glwiztv;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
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
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public class GLBasicPlayer {

    private SimpleExoPlayer mPlayer;
    private Activity mActivity;
    private Handler mHandler;
    /**
     * Idle after construction, Started once startPlaying has prepared a player, and End after stop
     * or release.
     */
    private GLPlayer.PlayerStatus mStatus;
    private PlayerView mPlayerView;
    public boolean isSeeking;
    public GLMedia oMedia;
    private int screenWidth = 0;
    private int screenHeight = 0;
    public int numberOfTries = 0;
    FrameLayout container;
    private static final String TAG = "mediaPlayer";


    public GLBasicPlayer(Activity mActivity, PlayerView mPlayerView,
                         int intScreenWidth, int intScreenHeight) {
        try {
            this.mActivity = mActivity;
            this.mPlayerView = mPlayerView;
            this.screenWidth = intScreenWidth;
            this.screenHeight = intScreenHeight;
            mHandler = new Handler(this.mActivity.getMainLooper());
            this.mStatus=GLPlayer.PlayerStatus.Idle;
            this.isSeeking=false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void tryStartPlaying(GLMedia oMedia) {
        this.numberOfTries=0;
        this.oMedia=oMedia;
        // finalURL must be set before startPlaying because GLMedia.getSource parses it; here it is
        // the plain URL with no rewriting.
        this.oMedia.finalURL= this.oMedia.getUrl();
        startPlaying();
    }

    public void startPlaying()
    {
        // Tears down the earlier session first; stop only acts while mStatus is Started, so on the
        // first call it does nothing.
        stop();
        BandwidthMeter bandwidthMeter =  new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector( videoTrackSelectionFactory );
        LoadControl mLoadControl = new DefaultLoadControl();
        DefaultRenderersFactory renderersFactory =
                new DefaultRenderersFactory(mActivity, null,
                        DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        mPlayer = ExoPlayerFactory.newSimpleInstance(renderersFactory,trackSelector,mLoadControl);
        mPlayerView.setUseController(false);
        // The controller is hidden, and RESIZE_MODE_FILL stretches the video to the view's bounds
        // without keeping its aspect ratio.
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        mPlayerView.requestFocus();
        mPlayerView.setPlayer(mPlayer);
        Log.i("adURL",oMedia.finalURL+" ------------");
        MediaSource mediaSource =this.oMedia.getSource(mActivity);
        mPlayer.prepare(mediaSource);

        mPlayer.setPlayWhenReady(true);
        // Status becomes Started only after prepare returns, so if building or preparing throws,
        // mStatus is not Started and a later stop will not act.
        this.mStatus=GLPlayer.PlayerStatus.Started;
        mPlayer.setVolume(0.4f);
    }

    public void addListener(Player.EventListener listener) {
        // Needs a started player; called before startPlaying or after release, mPlayer is null and
        // this throws a NullPointerException.
        mPlayer.addListener(listener);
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

    /**
     * Sets End and drops the player reference, so afterwards getDuration and getCurrentPosition
     * both return 0.
     */
    public void release() {
        this.mStatus=GLPlayer.PlayerStatus.End;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public long getDuration() {
        long lngDuration = 0;
        try {
            // With no player the NullPointerException is caught and 0 is returned; a player that
            // does not know the length yet returns C.TIME_UNSET.
            lngDuration = mPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lngDuration;
    }

    public void stop() {
        if(this.mStatus!=GLPlayer.PlayerStatus.Started){
            return;
        }
        Log.i("stop"," GLBasicPlayer -----------------------");
        this.mStatus=GLPlayer.PlayerStatus.End;
        try {
            // The view is shrunk to 2x2 at the origin so it no longer covers the screen; the
            // resize is only posted, so it runs after release has finished.
            setPip(0,0, 2, 2);
            release();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Clamps the target to the duration, when one is known. Example: position 90000 with
     * duration 60000 seeks to 60000.
     * isSeeking stays true until an exception clears it.
     */
    public void seekTo(long position) {
        try {
            long lngDuration = getDuration();
            Log.i("seekTo","position: "+position+" lngDuration: "+lngDuration+" started seeking --------");
            // C.TIME_UNSET is a large negative number, so without this second test every seek on a
            // stream of unknown length would be sent to that value instead of to position.
            if (position <= lngDuration || lngDuration == C.TIME_UNSET) {
                mPlayer.seekTo(position);
            } else {
                mPlayer.seekTo(lngDuration);
            }

            this.isSeeking = true;
        } catch (Exception e) {
            this.isSeeking = false;
        }
    }


    /**
     * Sizes and offsets the player view in pixels through RelativeLayout parameters; the work runs
     * later on the main thread, so the caller returns before the view changes.
     */
    public void setPip(final int intLeft, final int intTop, final int intWidth,
                       final int intHeight) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(intWidth, intHeight);
                    lp.topMargin = intTop;
                    lp.leftMargin = intLeft;
                    mPlayerView.setLayoutParams(lp);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the screen size captured by the constructor, not the current size of the view's parent.
     */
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

    /**
     * Posting to the main looper lets any thread call the layout methods.
     */
    private void runOnUiThread(Runnable action) {
        this.mHandler.removeCallbacks(action);
        this.mHandler.post(action);
    }

    public void moveSurfaceToForeground() {
        mPlayerView.bringToFront();

    }

    public void pause() {
        mPlayer.setPlayWhenReady(false);
    }

    public void resume() {
        mPlayer.setPlayWhenReady(true);
    }
}
