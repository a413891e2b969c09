package com.dornemex.glwiztv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import portal.PortalServer;

/** MainActivity as Android starts it, signed in against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected PortalServer portal;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected WebView webView;
    protected JSInterface glJS;
    protected GLPlayer glAndroid;
    private int seen;

    @Before
    public void resetKeys() {
        Common.pk = "";
        Common.ps = "";
    }

    @After
    public void stopPortal() {
        if (portal != null)
            portal.stop();
    }

    /** Starts the app as Android does and points it at the portal stand-in, as the launcher does. */
    protected void launch() throws Exception {
        if (portal == null)
            portal = PortalServer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView1);
        glJS = (JSInterface) shadowOf(webView).getJavascriptInterface("glJS");
        glAndroid = (GLPlayer) shadowOf(webView).getJavascriptInterface("glAndroid");
        glJS.initialCheckURL = portal.address() + "/start";
        // What the page does on load.
        glJS.sendBrowserParams("1280", "720");
        glAndroid.setCallBack("onPlayerEvent");
        seen = 0;
    }

    protected String signIn() throws Exception {
        launch();
        idleFor(3000);
        return page("onAuthResult(");
    }

    protected static final String LIVE = "f=getPlayURL&content_ID=101&ContentType_ID=1&PackageID=5&channelName=News&streamType=live";
    protected static final String VOD = "f=getPlayURL&content_ID=202&ContentType_ID=2&PackageID=5&channelName=Movie&streamType=vod";

    /** Plays as the page does and answers the content player bound to player_view. */
    protected SimpleExoPlayer play(String query) throws InterruptedException {
        glAndroid.getPlay(query);
        page("commonPlayer.setFinalPlayURL(");
        return playerView().getPlayer();
    }

    protected PlayerView playerView() {
        return activity.findViewById(R.id.player_view);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the app makes a page call starting with this text, the replies from the portal included. */
    protected String page(String start) throws InterruptedException {
        String call = waitPage(start);
        assertNotNull("no page call " + start + " in " + calls().calls, call);
        return call;
    }

    protected String waitPage(String start) throws InterruptedException {
        return waitPage(start, 500);
    }

    protected String waitPage(String start, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            idle();
            java.util.List<String> all = calls().calls;
            while (seen < all.size()) {
                String call = all.get(seen++);
                if (call.startsWith("javascript:" + start))
                    return call.substring("javascript:".length());
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** Runs the main looper until the condition holds, the replies from the portal included. */
    protected void until(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Lets replies that are on their way arrive and be handled. */
    protected void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    protected PageCalls calls() {
        return Shadow.extract(webView);
    }
}
