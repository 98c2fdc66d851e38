/*
 * Exercises the statistics debug page with cached events. Three rows are recorded through
 * StatManager.recordImmediate, then the page is opened from page 9999's stat button. The row count
 * is read from the adapter rather than fixed at three, and the count label must match it. The test
 * finds the debug_row_2 item among the laid-out children and checks that a long-press copies its
 * JSON. It then uploads and uses CollectorEndpoints to confirm that all three actions reached the
 * stub collector and that the list and label shrank by at least three.
 */
package com.ym.ecpark.xmall.ui.page.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.stub.server.CollectorEndpoints;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.stat.config.StatManager;

@RunWith(RobolectricTestRunner.class)
public class TestStatPageTest {

    /** Three cached rows are listed with the count, a row copies on long-press, upload sends them to the collector. */
    @Test
    public void listsCachedRowsAndUploadsThem() throws Exception {
        AppRun run = new AppRun();
        try {
            run.launchToMain();
            for (int i = 1; i <= 3; i++) {
                StatManager.getInstance().recordImmediate("debug", "stat_page", "debug_row_" + i, null);
            }
            AppContext.getInstance().getPageLogicManager().openPage(9999);
            run.idle(300);
            run.currentPage().c0().findViewById(R.id.debug_stat_button).performClick();
            run.idle(300);
            View page = run.currentPage().c0();
            TextView count = page.findViewById(R.id.stat_count_text);
            RecyclerView list = page.findViewById(R.id.listView);
            int rows = list.getAdapter().getItemCount();
            assertEquals("当前统计条数：" + rows + " url:/gw-collector", count.getText().toString());
            // getChildAt only reaches children currently attached, so the scroll and idle lay out
            // the end of the list before the search.
            list.scrollToPosition(rows - 1);
            run.idle(300);
            View mine = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                String json = ((TextView) list.getChildAt(i).findViewById(R.id.content_text)).getText().toString();
                // Matching on the JSON action field ties the item to this test's own record.
                if (json.contains("\"action\":\"debug_row_2\"")) {
                    mine = list.getChildAt(i);
                }
            }
            assertTrue(AppRun.texts(list).toString().contains("debug_row_3"));
            mine.performLongClick();
            ClipboardManager clipboard = (ClipboardManager) page.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied text is the row's JSON; stat_page is the second argument passed to
            // recordImmediate above.
            assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("\"targetType\":\"stat_page\""));

            page.findViewById(R.id.uploadStat).performClick();
            // The only sign that the upload has finished is the success toast, which is polled for
            // up to fifteen seconds.
            run.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
            List<String> sent = new ArrayList<>();
            for (JsonObject event : CollectorEndpoints.of(run.server).statEvents()) {
                sent.add(event.get("action").getAsString());
            }
            // containsAll allows other events in the same upload; the list of sent actions is the
            // failure message.
            assertTrue(sent.toString(), sent.containsAll(List.of("debug_row_1", "debug_row_2", "debug_row_3")));
            int left = list.getAdapter().getItemCount();
            // At least the three uploaded rows must be gone, and the label must follow the
            // adapter's new count.
            assertTrue(left <= rows - 3);
            assertEquals("当前统计条数：" + left + " url:/gw-collector", count.getText().toString());
        } finally {
            run.stop();
        }
    }
}
