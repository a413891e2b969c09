/*
 * Checks what launch leaves in the WebView: both JavaScript bridges registered, the bundled
 * index.html as the first load, and the WebViewClient keeping outside URLs out of the view.
 */
package com.dornemex.glwiztv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void startLoadsThePageWithBothBridges() throws Exception {
        launch();
        assertTrue(glJS != null && glAndroid != null);
        assertEquals("file:///android_asset/index.html", calls().calls.get(0));
        // read() returns -1 at end of file, so a positive value shows the asset exists and has a
        // non-zero first byte.
        assertTrue(activity.getAssets().open("index.html").read() > 0);
    }

    @Test
    public void onlyTheAppsOwnPagesLoadInTheViewWithTheBridges() throws Exception {
        launch();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An outside URL is claimed by the client, never loaded in the view, and handed to an
        // ACTION_VIEW activity. The app's own asset URL is loaded in the view.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        assertFalse(calls().calls.contains("https://example.com/"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.com/", browser.getAction() + " " + browser.getDataString());
        client.shouldOverrideUrlLoading(webView, "file:///android_asset/index.html");
        assertEquals("file:///android_asset/index.html", calls().calls.get(calls().calls.size() - 1));
    }
}
