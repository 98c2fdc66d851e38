package com.ym.ecpark.common.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest {

    /** Two chat pictures in the viewer: both load, the shown one is saved to the album, a tap closes. */
    @Test
    public void showsSavesAndCloses() throws Exception {
        AppRun run = new AppRun();
        try {
            MainActivity main = run.launchToMain();
            String base = run.server.getBaseUrl();
            ShowImageActivity.startWithUrls(main, base + "/stub/img/first.png", base + "/stub/img/second.png");
            Intent intent = shadowOf(main).getNextStartedActivity();
            ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
            ViewPager pager = viewer.findViewById(R.id.view_pager);
            assertEquals(2, pager.getAdapter().getCount());
            View save = viewer.findViewById(R.id.save_pic);
            run.waitFor(() -> save.getVisibility() == View.VISIBLE, 5000);

            File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            save.performClick();
            assertEquals(1, camera.list().length);
            assertEquals(View.GONE, save.getVisibility());

            PhotoView photo = (PhotoView) pager.getChildAt(0);
            run.waitFor(photo::isLoadSuccess, 5000);
            float x = photo.getWidth() / 2f;
            float y = photo.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            run.idle(500);
            assertTrue(viewer.isFinishing());
        } finally {
            run.stop();
        }
    }
}
