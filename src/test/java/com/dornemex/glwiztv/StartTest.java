package com.dornemex.glwiztv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void startLoadsThePageWithBothBridges() throws Exception {
        launch();
        assertTrue(glJS != null && glAndroid != null);
        assertEquals("file:///android_asset/index.html", calls().calls.get(0));
        assertTrue(activity.getAssets().open("index.html").read() > 0);
    }
}
