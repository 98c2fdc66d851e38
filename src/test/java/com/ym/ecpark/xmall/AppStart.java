package com.ym.ecpark.xmall;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The README's start command (`mvn -B test -Dtest=AppStart`): starts the backend stand-in, points the
 * app at it, starts the app from its manifest as a user would, and prints what the screen shows,
 * with a PNG of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun run = new AppRun();
        try {
            MainActivity activity = run.launch(null);
            Dialog consent = ShadowDialog.getLatestDialog();
            show("consent dialog", consent.getWindow().getDecorView());
            consent.findViewById(R.id.tv_agree).performClick();
            run.idle(200);
            show("after agreeing", AppRun.content(activity));
            run.waitFor(() -> run.currentPage() != null
                    && run.currentPage().getClass().getSimpleName().equals("MainContainerPage"), 30000);
            run.idle(1000);
            show("main screen", AppRun.content(activity));
        } finally {
            run.stop();
        }
    }

    private static void show(String name, android.view.View root) throws Exception {
        File png = new File("target/start-" + name.replace(' ', '-') + ".png");
        AppRun.screenshot(root, png);
        System.out.println("== " + name + ": " + AppRun.texts(root) + "  (" + png + ")");
    }
}
