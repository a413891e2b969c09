package com.dornemex.glwiztv;

import org.junit.Test;

/**
 * The start: MainActivity under Robolectric, its host here, against the portal stand-in. It runs
 * the main looper over a minute of app time and prints each call the app makes on the page.
 */
public class Launch extends AppTest {
    @Test
    public void run() throws Exception {
        launch();
        System.out.println("portal stand-in at " + portal.address());
        for (int second = 0; second < 60; second++) {
            idleFor(1000);
            String call;
            while ((call = waitPage("", 20)) != null)
                System.out.println("page <- " + call);
        }
    }
}
