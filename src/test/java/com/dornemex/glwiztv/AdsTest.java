/*
 * Drives MainActivity's ad paths and checks two things: the javascript: calls the app loads into
 * the WebView, and the players it attaches to video_frame_wrapper. Each test signs in and starts
 * content with play. It then acts as the page by calling glAndroid methods directly and waiting
 * with page for the call the app should answer with, so the order of those waits is the order the
 * app is expected to send its calls. Player states and sizes are fed in with report calls, and
 * adEnds is the shared check that the ad is gone.
 */
package com.dornemex.glwiztv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import portal.PortalServer;

public class AdsTest extends AppTest {
    /** The GL ad's player, in its own PlayerView in video_frame_wrapper. */
    private SimpleExoPlayer adPlayer() throws InterruptedException {
        // The ad's PlayerView may only appear after more main-looper work, so the search is
        // repeated inside until. The one-element array carries the result out of the lambda, which
        // can only capture effectively final locals.
        ViewGroup wrapper = activity.findViewById(R.id.video_frame_wrapper);
        PlayerView[] found = new PlayerView[1];
        until("ad player", () -> {
            // Any PlayerView child other than player_view counts as the ad. If there are several,
            // the last one wins because the loop keeps overwriting found[0].
            for (int i = 0; i < wrapper.getChildCount(); i++)
                if (wrapper.getChildAt(i) instanceof PlayerView && wrapper.getChildAt(i) != playerView())
                    found[0] = (PlayerView) wrapper.getChildAt(i);
            return found[0] != null;
        });
        return found[0].getPlayer();
    }

    /**
     * After an ad, the wrapper must be back to a single child, which means the ad's PlayerView was
     * removed, and the WebView must be visible again.
     */
    private void adEnds() {
        ViewGroup wrapper = activity.findViewById(R.id.video_frame_wrapper);
        assertEquals(1, wrapper.getChildCount());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    /**
     * Over one day the first VOD play gets no preroll, the second gets the GL ad and then resumes
     * content, and the third gets none again.
     */
    @Test
    public void vodPrerollOnEveryOtherPlayOfADayWithTheGLAd() throws Exception {
        signIn();
        play(VOD);
        assertEquals("commonPlayer.isAdPlaying=false", page("commonPlayer.isAdPlaying="));

        glAndroid.getPlay(VOD);
        assertEquals("commonPlayer.isAdPlaying=true", page("commonPlayer.isAdPlaying="));
        page("commonPlayer.setAdType('glad')");
        SimpleExoPlayer ad = adPlayer();
        assertTrue(ad.getMediaSource() instanceof ExtractorMediaSource);
        assertEquals("http://ads.invalid/spot/clip.mp4", ad.getMediaSource().getUri().toString());
        ViewGroup root = (ViewGroup) webView.getParent();
        // While the ad plays, the WebView must stay the last, and so topmost-drawn, child of its
        // parent.
        assertSame(webView, root.getChildAt(root.getChildCount() - 1));
        // READY on the ad player is expected to produce the displaySkippable call, and ENDED to
        // clear isAdPlaying and switch the ad type back to content.
        ad.reportState(Player.STATE_READY);
        page("commonPlayer.displaySkippable('15','5',true)");
        ad.reportState(Player.STATE_ENDED);
        page("commonPlayer.isAdPlaying=false");
        page("commonPlayer.setAdType('content')");
        adEnds();
        assertEquals("http://vod.invalid/movie/index.m3u8", playerView().getPlayer().getMediaSource().getUri().toString());

        glAndroid.getPlay(VOD);
        assertEquals("commonPlayer.isAdPlaying=false", page("commonPlayer.isAdPlaying="));
    }

    /**
     * With an empty ads array, no GL ad can be served, so the app is expected to step from glad to
     * google to content and then restore the VOD source.
     */
    @Test
    public void withNoGLAdTheGoogleAdIsAskedAndContentResumes() throws Exception {
        JSONObject data = PortalServer.data();
        data.put("ads", new JSONArray());
        // The portal is started before signIn because launch only starts one when portal is null.
        portal = PortalServer.start(data);
        signIn();
        play(VOD);
        glAndroid.getPlay(VOD);
        page("commonPlayer.setAdType('glad')");
        page("commonPlayer.setAdType('google')");
        page("commonPlayer.setAdType('content')");
        adEnds();
        assertEquals("http://vod.invalid/movie/index.m3u8", playerView().getPlayer().getMediaSource().getUri().toString());
    }

    @Test
    public void postrollEndsOnThePagesStop() throws Exception {
        signIn();
        play(VOD);
        glAndroid.playPostroll();
        page("commonPlayer.setAdType('glad')");
        // Ending the postroll player makes the app ask the page to stop the postroll. The test
        // then answers with stopAdPlayback, as the page would.
        adPlayer().reportState(Player.STATE_ENDED);
        page("commonPlayer.stopGLAdPostRoll()");
        glAndroid.stopAdPlayback();
        idle();
        page("commonPlayer.isAdPlaying=false");
        adEnds();

        glAndroid.prepareGLAdToPlay();
        // The request reaches PortalServer over the network, so the test polls until it is logged
        // instead of checking right away.
        until("prepareGLAdToPlay", () -> portal.requests("prepareGLAdToPlay").size() == 1);
        JSONObject request = portal.requests("prepareGLAdToPlay").get(0);
        assertEquals("1000/5", request.getString("deviceID") + "/" + request.getString("adTypeId"));
    }

    /**
     * Two size reports on a live player open an ad window. The app asks getADResolutionAndroid
     * once, runs a Google ad, and resumes in a new player. An immediate further size report does
     * not ask again. Once adWindowSeconds is 3 and 10000 ms of looper time have passed, a new
     * report asks a second time, but no ad starts and the same player stays.
     */
    @Test
    public void liveAdWindow() throws Exception {
        JSONObject data = PortalServer.data();
        portal = PortalServer.start(data);
        signIn();
        SimpleExoPlayer player = play(LIVE);
        player.reportVideoSize(100, 100);
        player.reportVideoSize(100, 100);
        page("commonPlayer.isAdPlaying=true");
        page("commonPlayer.setAdType('google')");
        page("commonPlayer.setAdType('content')");
        assertEquals(1, portal.requests("getADResolutionAndroid").size());
        SimpleExoPlayer resumed = playerView().getPlayer();
        assertNotSame(player, resumed);
        resumed.reportVideoSize(100, 100);
        settle();
        assertEquals(1, portal.requests("getADResolutionAndroid").size());

        data.put("adWindowSeconds", 3);
        idleFor(10000);
        resumed.reportVideoSize(100, 100);
        until("second window", () -> portal.requests("getADResolutionAndroid").size() == 2);
        settle();
        // With only 5 tries, waitPage returns null when the call never comes, so this line asserts
        // that it is absent.
        assertNull(waitPage("commonPlayer.isAdPlaying=true", 5));
        assertSame(resumed, playerView().getPlayer());
    }

    /**
     * Only ACTION_DOWN is sent, and the posted work is then run, so only key-down handling is
     * exercised.
     */
    private void key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    @Test
    public void remoteKeys() throws Exception {
        signIn();
        // The first Back asks the page for SwitchBack. A second Back straight after gets no call.
        key(KeyEvent.KEYCODE_BACK);
        page("SwitchBack()");
        key(KeyEvent.KEYCODE_BACK);
        assertNull(waitPage("SwitchBack()", 5));
        idleFor(1000);

        ShadowBuild.setModel("GL HD500");
        // The two arrays pair up by index: with this model set, codes[i] must reach the page as
        // keyHandler(page[i]), so for example 243 gives keyHandler(114).
        int[] codes = {243, 244, 245, 246, 134};
        int[] page = {114, 113, 82, 115, 112};
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
            assertEquals("keyHandler(" + page[i] + ");", page("keyHandler("));
        }
        // After ENTER, the same key 243 reaches no keyHandler.
        key(KeyEvent.KEYCODE_ENTER);
        key(243);
        assertNull(waitPage("keyHandler(", 5));
        idleFor(300);

        play(LIVE);
        // MENU during live play switches the page and is expected to stop playback, which the
        // duration of 0 shows.
        key(KeyEvent.KEYCODE_MENU);
        page("SwitchPage(\"P1.html\")");
        assertEquals(0, glAndroid.getDuration());

        play(VOD);
        glAndroid.playPostroll();
        page("commonPlayer.isAdPlaying=true");
        // The count marks where the new calls begin. While the postroll plays, Back, Enter, Menu
        // and 243 must leave isAdPlaying true and cause only commonPlayer calls.
        int before = calls().calls.size();
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(glAndroid.mIsAdPlaying);
        idleFor(300);
        key(KeyEvent.KEYCODE_MENU);
        key(243);
        settle();
        for (String call : calls().calls.subList(before, calls().calls.size()))
            assertTrue(call, call.startsWith("javascript:commonPlayer."));
    }
}
