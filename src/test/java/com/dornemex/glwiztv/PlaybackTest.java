/*
 * Checks the content player that glAndroid drives. It covers which media source each kind of play
 * gets, the controls, the player events sent to the page, the viewing records sent to
 * PortalServer, and release on pause, leave and destroy. Playback starts as the page does it,
 * through getPlay and then setFinalPlayURL. Report calls feed in state, size, duration and errors,
 * while idleFor advances looper time so the app's timers fire. The last test drives the local
 * proxy Interface directly and pins the request URLs it builds.
 */
package com.dornemex.glwiztv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.lang.reflect.Proxy;

import org.json.JSONObject;
import org.junit.Test;

import ZenraNex.Interface;

public class PlaybackTest extends AppTest {
    @Test
    public void playLiveThenReportViewingUntilStop() throws Exception {
        signIn();
        glAndroid.getPlay(LIVE);
        assertEquals("commonPlayer.setFinalPlayURL('http://live.invalid/news/index.m3u8')", page("commonPlayer.setFinalPlayURL("));
        SimpleExoPlayer player = playerView().getPlayer();
        assertTrue(player.getMediaSource() instanceof HlsMediaSource);
        assertEquals("http://live.invalid/news/index.m3u8", player.getMediaSource().getUri().toString());
        assertTrue(player.getPlayWhenReady());
        assertEquals(1f, player.getVolume(), 0);
        // The getPlayURL request must carry location, device and box fields, checked joined as one
        // slash-separated string, plus a DUID.
        JSONObject request = portal.requests("getPlayURL").get(0);
        assertEquals("CA/ON/1000/1000", request.getString("User_Country") + "/" + request.getString("User_Province")
                + "/" + request.getString("DeviceID") + "/" + request.getString("BoxID"));
        assertTrue(request.has("DUID"));

        // The start record is due at 30 s of play. There is none after 29000 ms, and exactly one
        // after another 1000 ms.
        idleFor(29000);
        assertTrue(portal.requests("New_InsertStartTime").isEmpty());
        idleFor(1000);
        until("start record", () -> portal.requests("New_InsertStartTime").size() == 1);
        assertEquals("101", portal.requests("New_InsertStartTime").get(0).getString("content_ID"));
        settle();
        // After another 60000 ms, one New_UpdateTime heartbeat is expected.
        idleFor(60000);
        until("heartbeat", () -> portal.requests("New_UpdateTime").size() == 1);
        // Stop sends a second New_UpdateTime as the end record.
        glAndroid.Stop();
        until("end record", () -> portal.requests("New_UpdateTime").size() == 2);
        settle();
        // Two more minutes of app time add no request, which shows Stop also ended the heartbeat
        // timer.
        idleFor(120000);
        settle();
        assertEquals(2, portal.requests("New_UpdateTime").size());
        assertEquals(0, glAndroid.getDuration());
    }

    @Test
    public void controls() throws Exception {
        signIn();
        SimpleExoPlayer player = play(LIVE);
        glAndroid.Pause();
        assertFalse(player.getPlayWhenReady());
        glAndroid.Start();
        assertTrue(player.getPlayWhenReady());
        // No duration is known yet, so seekTo is not clamped and 20000 is kept.
        glAndroid.seekTo(20000); // no duration known yet
        assertEquals(20000, glAndroid.getCurrentPosition());
        player.reportDuration(100000);
        assertEquals(100000, glAndroid.getDuration());
        glAndroid.seekTo(50000);
        assertEquals(50000, glAndroid.getCurrentPosition());
        // With a duration of 100000, seeking to 500000 is clamped to 100000.
        glAndroid.seekTo(500000);
        assertEquals(100000, glAndroid.getCurrentPosition());
        // setPiP's four arguments land in leftMargin, topMargin, width and height, in that order.
        glAndroid.setPiP(10, 20, 300, 200);
        idle();
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) playerView().getLayoutParams();
        assertEquals("10,20,300,200", layout.leftMargin + "," + layout.topMargin + "," + layout.width + "," + layout.height);
        glAndroid.setFullScreen();
        idle();
        assertEquals(activity.screenWidth, playerView().getLayoutParams().width);
        assertEquals(activity.screenHeight, playerView().getLayoutParams().height);
        glAndroid.Stop();
        idle();
        // After Stop, a late ENDED sends no onPlayerEvent, so the app no longer forwards that
        // player's events.
        player.reportState(Player.STATE_ENDED);
        assertNull(waitPage("onPlayerEvent(", 5));
    }

    @Test
    public void vodPlayerEvents() throws Exception {
        signIn();
        // jumpPosition in the query is the resume point, 125000 ms, that the app seeks to.
        SimpleExoPlayer player = play(VOD + "&jumpPosition=125000");
        assertTrue(player.getMediaSource() instanceof HlsMediaSource);
        player.reportDuration(600000);
        player.reportState(Player.STATE_BUFFERING);
        assertEquals("onPlayerEvent('onBufferingStart','')", page("onPlayerEvent("));
        idleFor(4000);
        assertEquals(6000, player.getCurrentPosition());

        // The first READY sends onRenderingStart and then onSeekComplete, sets the view to
        // full-screen width, and moves playback to the 125000 ms jump position.
        player.reportState(Player.STATE_READY);
        assertEquals("onPlayerEvent('onRenderingStart','')", page("onPlayerEvent("));
        assertEquals("onPlayerEvent('onSeekComplete','')", page("onPlayerEvent("));
        assertEquals(activity.screenWidth, playerView().getLayoutParams().width);
        assertEquals(125000, player.getCurrentPosition());
        // A second READY still sends onSeekComplete.
        player.reportState(Player.STATE_READY);
        page("onPlayerEvent('onSeekComplete'");
        // A seek made on the player itself followed by READY must send no onSeekComplete, although
        // the position still moves to 130000.
        player.seekTo(130000);
        player.reportState(Player.STATE_READY);
        assertNull(waitPage("onPlayerEvent('onSeekComplete'", 5));
        assertEquals(130000, player.getCurrentPosition());

        // ENDED gives onCompletion. A playback error gives onError and leaves getDuration at 0.
        player.reportState(Player.STATE_ENDED);
        page("onPlayerEvent('onCompletion'");
        player.reportError(new ExoPlaybackException("decoder"));
        page("onPlayerEvent('onError'");
        assertEquals(0, glAndroid.getDuration());
    }

    @Test
    public void zixiPlaysThroughTheLocalProxy() throws Exception {
        signIn();
        Interface proxy = new Interface();
        // Stopping any proxy left running first means the AlreadyStarted check below can only come
        // from this play starting it.
        proxy.ZIXI_StopProxy();
        SimpleExoPlayer player = play("f=getPlayURL&content_ID=303&ContentType_ID=1&streamType=live");
        assertEquals(Interface.StartError.AlreadyStarted, proxy.ZIXI_StartProxy());
        assertTrue(player.getMediaSource() instanceof ExtractorMediaSource);
        assertEquals("http://127.0.0.1:4500/HOST_zixi.invalid/MODE_0/USER_glwiz/SPEED_0/TOKEN_0/PORT_2077/SESSION_s303"
                + "/ZiXi_params_end/sports.m3u8", player.getMediaSource().getUri().toString());
        // For this proxied live stream, getDuration stays 0 even after the player reports 100000.
        player.reportDuration(100000);
        assertEquals(0, glAndroid.getDuration());
    }

    /**
     * A radio play must attach no player to player_view, shrink the view to 2 by 2, and report a
     * non-zero duration. It must also send no start record in two minutes and no setFinalPlayURL.
     */
    @Test
    public void radioPlaysAudioOnly() throws Exception {
        signIn();
        glAndroid.radioPlay("http://radio.invalid/live.m3u8", 1);
        idle();
        assertNull(playerView().getPlayer());
        assertEquals(2, playerView().getLayoutParams().width);
        assertEquals(2, playerView().getLayoutParams().height);
        assertNotEquals(0, glAndroid.getDuration());
        settle();
        idleFor(120000);
        settle();
        assertTrue(portal.requests("New_InsertStartTime").isEmpty());
        assertNull(waitPage("commonPlayer.setFinalPlayURL(", 5));
    }

    @Test
    public void pauseLeaveAndDestroyReleaseTheContentPlayer() throws Exception {
        signIn();
        // Releasing a GLMediaPlayer that never played must not throw.
        new GLMediaPlayer(activity, 1280, 720).release(); // never started
        idle();
        play(LIVE);
        controller.pause();
        assertEquals(0, glAndroid.getDuration());
        play(LIVE);
        int[] destroyed = {0};
        // The proxy counts only onActivityDestroyed. Every other callback adds 0, so destroyed[0]
        // counts destroys alone.
        activity.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                (proxy, method, args) -> destroyed[0] += method.getName().equals("onActivityDestroyed") ? 1 : 0));
        // Leaving the activity must release the player without destroying the activity. Destroying
        // it must release the player too.
        controller.userLeaving();
        assertEquals(0, glAndroid.getDuration());
        assertEquals(0, destroyed[0]);
        play(LIVE);
        controller.destroy();
        assertEquals(0, glAndroid.getDuration());
        assertEquals(1, destroyed[0]);
    }

    @Test
    public void proxyInterface() throws Exception {
        launch();
        Interface proxy = new Interface();
        // Stopping first makes the StartOk below come from this start. The second start then
        // reports AlreadyStarted.
        proxy.ZIXI_StopProxy();
        assertEquals(Interface.StartError.StartOk, proxy.ZIXI_StartProxy());
        assertEquals(Interface.StartError.AlreadyStarted, proxy.ZIXI_StartProxy());
        proxy.ZIXI_Pause();
        proxy.ZIXI_Disconnect();
        proxy.ZIXI_StopProxy();
        assertEquals(Interface.StartError.StartOk, proxy.ZIXI_StartProxy());
        assertEquals(Interface.ProxyError.NoError, proxy.ZIXI_GetError());
        assertEquals("", proxy.ZIXI_ErrorToString(Interface.ProxyError.NoError));
        assertEquals("Failed to connect - Network", proxy.ZIXI_ErrorToString(Interface.ProxyError.Network));
        assertEquals("No license", proxy.ZIXI_ErrorToString(Interface.ProxyError.ServerLicense));
        proxy.ZIXI_SetBitrateIndex(3);
        assertEquals(3, proxy.ZIXI_GetBitrateIndex());
        assertEquals(0, proxy.ZIXI_SetHLSConfig(1f, 5f, 800, 4000, true));
        assertFalse(proxy.ZIXI_Version().isEmpty());
        assertEquals(0, proxy.ZIXI_GetInfo().FileLengthMs);

        // With -1 as the first argument, a URL carrying user, session, host and port is rewritten
        // into the path form. The 7 becomes TOKEN_7 and the stream path follows ZiXi_params_end.
        assertEquals("http://127.0.0.1:4500/HOST_host.invalid/MODE_0/USER_u/SPEED_0/TOKEN_7/PORT_2077/SESSION_s1"
                + "/ZiXi_params_end/a/b.m3u8",
                proxy.ZIXI_GenerateRequest(-1, 7, 0, "zixi://u:s1@host.invalid:2077/a/b.m3u8", false, 1, true, "u", null));
        // With 25 and prebuffering, the query form is used: the URL is percent-encoded, 25 appears
        // as seek=2.5 and 800 as speed=800. The token between prefix and args is parsed out, and
        // the next identical call must carry token + 1.
        String first = proxy.ZIXI_GenerateRequest(25, 3, 800, "zixi://host.invalid:2077/ch", true, 1, true, "u", "k");
        String next = proxy.ZIXI_GenerateRequest(25, 3, 800, "zixi://host.invalid:2077/ch", true, 1, true, "u", "k");
        String prefix = "http://127.0.0.1:4500/?url=zixi%3A%2F%2Fhost.invalid%3A2077%2Fch&token=";
        String args = "&speed=800&seek=2.5&mode=1&prebuf=1&user=u&dec-key=k";
        assertTrue(first.startsWith(prefix) && first.endsWith(args));
        int token = Integer.parseInt(first.substring(prefix.length(), first.length() - args.length()));
        assertEquals(prefix + (token + 1) + args, next);
        // A plain http URL comes back unchanged.
        assertEquals("http://x.invalid/a.m3u8", proxy.ZIXI_GenerateRequest(-1, 0, 0, "http://x.invalid/a.m3u8", false, 1, true, "u", null));
    }
}
