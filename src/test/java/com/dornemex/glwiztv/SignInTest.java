/*
 * Checks sign-in and the glJS page helpers against PortalServer. It covers keys kept in files
 * through FileHandler and their reuse, token activation when AndroidAuthON is "1", when kept keys
 * are dropped, the key refetch after a connect error, jsonCall's two callbacks, banner placement,
 * and small helpers. Most tests sign in with signIn, which waits for onAuthResult, and read its
 * JSON argument with arg. Others call glJS methods directly and wait for the page call they cause.
 */
package com.dornemex.glwiztv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import portal.PortalServer;

public class SignInTest extends AppTest {
    /**
     * Cuts from the first '(' to the last ')', so a JSON argument that itself holds parentheses
     * stays whole. For onAuthResult({...}) the result is the object.
     */
    static JSONObject arg(String call) throws Exception {
        return new JSONObject(call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')));
    }

    @Test
    public void firstLaunchRegistersAndNextLaunchUsesTheKeptKeys() throws Exception {
        JSONObject reply = arg(signIn());
        assertEquals(1000, reply.getJSONObject("devicebox").getInt("BoxID"));
        assertFalse(reply.has("keys"));
        // The first launch must leave non-empty keys in mfksystem and mfpsystem. The token is kept
        // so the next sign-in can be compared against it.
        String token = new FileHandler("mfksystem", activity).read();
        assertFalse(token.isEmpty() || new FileHandler("mfpsystem", activity).read().isEmpty());
        assertEquals(PortalServer.data().getJSONObject("Settings").getString("adTagUrlAndroidBox"), Common.adTagURL);
        assertNotNull(glJS.oBanner);

        // signIn launches a new activity but reuses the running portal, because launch only starts
        // one when portal is null.
        reply = arg(signIn());
        assertEquals(1000, reply.getJSONObject("devicebox").getInt("BoxID"));
        assertEquals(token, portal.requests("checkTokens").get(0).getString("token"));
        // The second launch signs in with checkTokens using the kept token, so checkNewDevice
        // stays at the two calls from the first launch.
        assertEquals(2, portal.requests("checkNewDevice").size()); // the blank check and the registration only
    }

    @Test
    public void withAuthOnTheBlankDeviceGoesToThePageUntilATokenActivatesIt() throws Exception {
        JSONObject data = PortalServer.data();
        data.getJSONObject("Settings").put("AndroidAuthON", "1");
        portal = PortalServer.start(data);
        // With auth on, the unregistered device reports BoxID -1 until a token activates it.
        assertEquals(-1, arg(signIn()).getJSONObject("devicebox").getInt("BoxID"));

        // PortalServer rejects "000000" with an onTokenError and accepts "482913". Activation then
        // writes the MAC and serial files.
        glJS.useToken("000000");
        assertTrue(page("onTokenError(").contains("Invalid token"));
        glJS.useToken("482913");
        assertEquals(1000, arg(page("onAuthResult(")).getJSONObject("devicebox").getInt("BoxID"));
        assertEquals("00163e5a0101", new FileHandler("mfmacsystem", activity).read());
        assertEquals("GLW0001", new FileHandler("mfserialsystem", activity).read());
    }

    /**
     * The cases, in order: BoxID -1 with auth off keeps the key; with auth on it clears it. On the
     * model set here it clears even with auth off. A registered box with keys stores the new
     * token.
     */
    @Test
    public void anUnregisteredBoxLosesItsKeptTokenOnlyWhenAuthIsOnOrOnABoxHD300() throws Exception {
        launch();
        FileHandler key = new FileHandler("mfksystem", activity);
        key.write("old");
        glJS.refreshStoredKeys(checkLogin(-1, "0"));
        assertEquals("old", key.read());
        glJS.refreshStoredKeys(checkLogin(-1, "1"));
        assertEquals("", key.read());
        key.write("old");
        ShadowBuild.setModel("GL Box HD300");
        glJS.refreshStoredKeys(checkLogin(-1, "0"));
        assertEquals("", key.read());
        glJS.refreshStoredKeys(checkLogin(1000, "1"));
        assertEquals("t2", key.read());
    }

    /**
     * Builds the lenient JSON org.json accepts, with unquoted names and single quotes. A keys
     * block is added only for boxID >= 0. For example, checkLogin(-1, "0") gives
     * {devicebox:{BoxID:-1,deviceID:-1,Settings:{AndroidAuthON:'0'}}}.
     */
    private static JSONObject checkLogin(int boxID, String authOn) throws Exception {
        return new JSONObject("{devicebox:{BoxID:" + boxID + ",deviceID:" + boxID + ",Settings:{AndroidAuthON:'"
                + authOn + "'}}" + (boxID < 0 ? "}" : ",keys:{token:'t2',pw:'p2'}}"));
    }

    @Test
    public void aConnectErrorDropsAndRefetchesTheKeysEachTime() throws Exception {
        signIn();
        String key = Common.pk;
        // Four rounds check that the refetch happens on every error, not just the first. Each
        // round corrupts pk, gets a "failed to connect" error through the success callback, and
        // waits for pk to return to the signed-in value.
        for (int i = 0; i < 4; i++) {
            Common.pk = "stale";
            glJS.jsonCall("?f=getPlayURL&content_ID=101", "onOk", "onFail");
            page("onOk({\"Error\":\"failed to connect\"");
            until("keys refetched", () -> key.equals(Common.pk));
        }
    }

    @Test
    public void jsonCallAnswersTheSuccessOrTheErrorCallback() throws Exception {
        signIn();
        glJS.jsonCall("?f=getPlayURL&content_ID=101", "onOk", "onFail");
        assertTrue(page("onOk(").contains("live.invalid"));

        // Port 0 picks a free loopback port. The 6-byte "<html>" reply is not JSON, so jsonCall is
        // expected to answer onFail with "Request failed".
        HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        html.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        html.start();
        try {
            glJS.strURL = "http://127.0.0.1:" + html.getAddress().getPort() + "/authAndroid.aspx";
            glJS.jsonCall("?f=getPlayURL&content_ID=101", "onOk", "onFail");
            assertTrue(page("onFail(").startsWith("onFail(\"Request failed"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server bound.
            html.stop(0);
        }
    }

    @Test
    public void bannersArePlacedShownAndHidden() throws Exception {
        launch();
        // These calls come before sign-in, when there is no banner yet. They must not throw, and
        // they must not stop the banner being built later.
        glJS.showBanner("home"); // before sign-in: no banner yet
        glJS.showBannerScreenSaver("screensaver");
        glJS.hideBanner();
        idleFor(3000);
        page("onAuthResult(");
        RelativeLayout adPlace = activity.findViewById(R.id.adPlace);
        AdView ad = (AdView) adPlace.getChildAt(0);
        assertEquals(400, ad.getAdSize().getWidth());
        // Positions are given for a 1280-wide layout and scaled by this ratio. At a screen width
        // of 1920 the ratio is 1.5, so "home" puts the banner at x = 90 * 1.5 = 135.
        float ratio = activity.screenWidth / 1280f;

        glJS.showBanner("home");
        idle();
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(90 * ratio, adPlace.getX(), 0.01);
        assertEquals(activity.screenHeight - 50 * ratio, adPlace.getY(), 0.01);
        glJS.showBanner("p1");
        idle();
        assertEquals(View.GONE, ad.getVisibility());
        glJS.showBanner("language");
        idle();
        // On "language" the 320-wide scaled banner is centred: x = (screenWidth - 320 * ratio) /
        // 2.
        assertEquals((activity.screenWidth - 320 * ratio) / 2, adPlace.getX(), 0.01);
        assertEquals(550 * ratio, adPlace.getY(), 0.01);
        glJS.hideBanner();
        idle();
        assertEquals(View.GONE, ad.getVisibility());
        glJS.showBannerScreenSaver("screensaver");
        idle();
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The screensaver position is not fixed, so only the bounds that keep the 400 by 50 banner
        // on screen are checked.
        assertTrue(adPlace.getX() <= Math.max(0, activity.screenWidth - 400));
        assertTrue(adPlace.getY() <= activity.screenHeight - 50);
    }

    @Test
    public void pageHelpers() throws Exception {
        String auth = signIn();
        // getDevice must return the same JSON that onAuthResult was called with, without the call
        // wrapper.
        assertEquals(auth.substring("onAuthResult(".length(), auth.length() - 1), glJS.getDevice());
        String gaid = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        // The advertising id is fetched off the main thread, so the test polls until glJS has it.
        until("advertising id", () -> gaid.equals(glJS.getDeviceGAID()));
        glJS.LogEvent("hello");
        assertEquals("hello --------", ShadowLog.getLogsForTag("JsMsg:").get(0).msg);
        TimeZone zone = TimeZone.getDefault();
        try {
            // "+5" must give an offset of 5 * 3600000 = 18000000 ms. The default zone is restored
            // in finally, so other tests are not affected.
            glJS.setTimeZone("+5");
            assertEquals(5 * 3600000, glJS.getTimeZone());
        } finally {
            TimeZone.setDefault(zone);
        }
        JSONObject metrics = new JSONObject(glAndroid.getDisplayMetrics());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, metrics.getInt("width"));
        assertTrue(glAndroid.getMacAddress().matches("[0-9a-fA-F]{12}"));
        glJS.ExitApp();
        assertTrue(activity.isFinishing());
    }
}
