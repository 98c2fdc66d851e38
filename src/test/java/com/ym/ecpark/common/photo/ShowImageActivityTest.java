/*
 * Opens ShowImageActivity with nothing to show and checks that Save is hidden. It then opens it on
 * two image URLs whose server route blocks on a latch, so the test can check Save stays hidden
 * until both PhotoViews have loaded. After the latch is released it saves the shown picture to
 * DCIM/Camera and taps the first picture to close the viewer. The latch is also counted down in
 * finally, so a failing test leaves no request waiting.
 */
package com.ym.ecpark.common.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ym.ecpark.stub.server.Reply;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {

    /** Two chat pictures in the viewer: Save shows once they load, the shown one is saved to the album, a tap closes. */
    @Test
    public void showsSavesAndCloses() throws Exception {
        AppRun run = new AppRun();
        CountDownLatch held = new CountDownLatch(1);
        try {
            MainActivity main = run.launchToMain();
            // a viewer with nothing to show offers no Save
            ActivityController<ShowImageActivity> empty = Robolectric.buildActivity(ShowImageActivity.class).setup();
            assertFalse(empty.get().findViewById(R.id.save_pic).isShown());
            empty.pause().stop().destroy();

            String base = run.server.getBaseUrl();
            byte[] png;
            // The held route needs real PNG bytes, so they are fetched once from the server's own
            // first.png.
            try (InputStream in = new URL(base + "/stub/img/first.png").openStream()) {
                png = in.readAllBytes();
            }
            // the pictures are held back by the server until the test lets them go
            run.server.route("/stub/img/held/", request -> {
                try {
                    // This blocks the thread that serves the request, not the test thread that
                    // later counts the latch down.
                    held.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return Reply.png(png);
            });
            ShowImageActivity.startWithUrls(main, base + "/stub/img/held/first.png", base + "/stub/img/held/second.png");
            // Robolectric records a started activity's intent instead of launching it, so the
            // viewer is built from that intent by hand.
            Intent intent = shadowOf(main).getNextStartedActivity();
            ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
            ViewPager pager = viewer.findViewById(R.id.view_pager);
            assertEquals(2, pager.getAdapter().getCount());
            View save = viewer.findViewById(R.id.save_pic);
            // Both image requests are still blocked, so after 200 ms of idling Save must not be
            // shown.
            run.idle(200);
            assertFalse(save.isShown());
            held.countDown();
            // With two pages and ViewPager's default offscreen limit of one, both pages are
            // children of the pager at once.
            PhotoView first = (PhotoView) pager.getChildAt(0);
            PhotoView second = (PhotoView) pager.getChildAt(1);
            run.waitFor(() -> first.isLoadSuccess() && second.isLoadSuccess(), 5000);
            assertTrue(save.isShown());

            File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            save.performClick();
            assertEquals(1, camera.list().length);
            assertEquals(View.GONE, save.getVisibility());

            float x = first.getWidth() / 2f;
            float y = first.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            // A down and an up 50 ms apart at the view's centre, with no movement, make a tap; the
            // 500 ms idle lets any tap delay pass before the finishing check.
            first.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            first.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            run.idle(500);
            assertTrue(viewer.isFinishing());
        } finally {
            held.countDown();
            run.stop();
        }
    }
}
