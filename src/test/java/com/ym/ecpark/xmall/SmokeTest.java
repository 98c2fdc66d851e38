package com.ym.ecpark.xmall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() throws Exception {
        AppRun run = new AppRun();
        try {
            MainActivity a = run.launchToMain();
            System.out.println("TEXTS " + AppRun.texts(AppRun.content(a)));
        } finally {
            run.stop();
        }
    }
}
