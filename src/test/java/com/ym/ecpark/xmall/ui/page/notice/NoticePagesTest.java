/*
 * Tests the notice pages against the stub server with a logged-in user. Before each test the
 * stub's password encoder is set to MD5, a user is added, and the app logs in through LoginManager
 * and waits for isLogin. The tests cover the message centre list and the pages its rows open,
 * paging of one message type, and the push switch with and without the server. Private helpers act
 * on the current page's recycler_view: reading its adapter, tapping a row and dragging it, plus
 * two ways of going back.
 */
package com.ym.ecpark.xmall.ui.page.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.ym.ecpark.common.adapter.SupperRecyclerAdapter;
import com.ym.ecpark.common.utils.Md5Utils;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.notice.bean.CommonMessageBean;
import com.ym.ecpark.logic.notice.bean.NoticeMsgBean;
import com.ym.ecpark.logic.notice.bean.NoticeOrderBean;
import com.ym.ecpark.stub.server.Accounts;
import com.ym.ecpark.stub.server.NoticeEndpoints;
import com.ym.ecpark.stub.server.Request;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.debug.DebugPage;
import com.ym.ecpark.xmall.ui.page.webview.WebViewPage;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticePagesTest {

    private AppRun run;
    private MainActivity activity;
    private Accounts.User user;

    @Before
    public void start() throws Exception {
        run = new AppRun();
        activity = run.launchToMain();
        // Installed before the user is added and before the login call below.
        run.server.accounts().setPasswordEncoder(p -> Md5Utils.md5(p.getBytes()));
        user = run.server.accounts().addUser("13900000009", "pass1234");
        // No callback is given, so the wait below polls isLogin instead.
        AppContext.getInstance().getLoginManager().loginByMobile("13900000009", "pass1234", null);
        run.waitFor(() -> AppContext.getInstance().getUserManager().isLogin(), 5000);
    }

    @After
    public void stop() {
        run.stop();
    }

    /** Message centre: one row a type, the profit preview as an order, promotion previews as rows; each opens its page. */
    @Test
    public void messageCentreListsTypesAndOpensThem() throws InterruptedException {
        // The wait needs both the page type and five rows, since the rows arrive after the server
        // answers.
        AppContext.getInstance().getPageLogicManager().openPage(1012);
        run.waitFor(() -> run.currentPage() instanceof NoticeListPage && adapter().getDataCount() == 5, 5000);
        List<Object> items = adapter().getItems();
        assertEquals(5, ((NoticeMsgBean) items.get(0)).getMsgType());
        assertEquals(7, ((NoticeMsgBean) items.get(1)).getMsgType());
        assertEquals("推广收益", ((NoticeOrderBean) items.get(2)).getOrderBean().getRewardType());
        assertEquals("会员日", ((CommonMessageBean) items.get(3)).getTitle());
        assertTrue(AppContext.getInstance().getNoticeManager().getUnread());

        // The first row is a message type and opens that type's data page.
        tap(0);
        assertTrue(run.currentPage() instanceof NoticeDataPage);
        back(NoticeListPage.class);
        tap(2);
        // The profit preview opens a WebViewPage; its URL is read from the page argument, not from
        // the web view.
        assertTrue(webUrl().endsWith("/frontpage/messageNotice/orderDetail.html"));
        // the profit page's bell in the title bar opens the notice settings
        View bell = run.currentPage().c0().findViewById(R.id.imageView);
        assertTrue(bell.isShown());
        bell.performClick();
        run.waitFor(() -> run.currentPage() instanceof NoticeSettingPage, 5000);
        back(WebViewPage.class);
        back(NoticeListPage.class);
        // the profit page's back key once it is open 5 s (wall clock): with notifications on it leaves at once;
        // with them off on the phone it asks first
        tap(2);
        // Thread.sleep, not idle, because the page measures its 5 s on the wall clock; 5100 leaves
        // 100 ms of margin.
        Thread.sleep(5100);
        backKey();
        // No dialog may ever have been shown, so null counts as no prompt.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(run.currentPage() instanceof NoticeListPage);
        tap(2);
        // Notifications are turned off on the phone before the second wait, so this back key must
        // prompt.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Thread.sleep(5100);
        backKey();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing() && AppRun.texts(prompt.getWindow().getDecorView()).contains("温馨提示"));
        assertTrue(run.currentPage() instanceof WebViewPage);
        // Confirming the prompt lets the page leave for the list.
        prompt.findViewById(R.id.btn_positive).performClick();
        run.waitFor(() -> run.currentPage() instanceof NoticeListPage, 5000);
        run.idle(300);
        // an unread promotion is marked read on the server and opens its page
        tap(3);
        assertTrue(webUrl().endsWith("/h5/activity/vipday.html"));
        // Exactly one status update goes out; the stub's first message for the user, the one
        // tapped, must then be stored as read (1).
        run.waitFor(() -> run.server.received("/msg/status/put").size() == 1, 5000);
        assertEquals(1, NoticeEndpoints.of(run.server).messages(user.id).get(0).get("readStatus").getAsInt());
        // a normal web page's scan entry in the title bar opens page 9999
        View scan = run.currentPage().c0().findViewById(R.id.scan_button);
        assertTrue(scan.isShown());
        scan.performClick();
        run.waitFor(() -> run.currentPage() instanceof DebugPage, 5000);
    }

    /** One type's messages: 20 a page by createTime, older pages on dragging to the footer, then the end. */
    @Test
    public void messagesOfATypeArePagedByCreateTime() {
        NoticeEndpoints notices = NoticeEndpoints.of(run.server);
        // 23 promotions, delivered in order, so the newest is the last one delivered. The first
        // page holds the 20 newest and the second the 3 oldest of them plus two messages the stub
        // already had, 25 in all.
        for (int i = 1; i <= 23; i++) {
            notices.deliver(user.id, NoticeEndpoints.PROMOTION, "活动" + i, "内容" + i, null);
        }
        NoticeMsgBean type = new NoticeMsgBean();
        type.setMsgType(NoticeEndpoints.PROMOTION);
        type.setMsgTitle("活动消息");
        Bundle args = new Bundle();
        // NoticeDataPage reads the type from the notice_data argument.
        args.putSerializable("notice_data", type);
        AppContext.getInstance().getPageLogicManager().openPageWithArgs(1013, args);
        run.waitFor(() -> run.currentPage() instanceof NoticeDataPage && adapter().getDataCount() == 20, 5000);
        assertEquals("活动23", ((CommonMessageBean) adapter().getItems().get(0)).getTitle());

        dragUp();
        run.waitFor(() -> adapter().getDataCount() == 25, 5000);
        // The second /msg/get is the older-page request: direction -1 with the createTime of the
        // last loaded row (index 19) as its cursor.
        Request older = run.server.received("/msg/get").get(1);
        assertEquals("-1", older.param("direction"));
        assertEquals(String.valueOf(((CommonMessageBean) adapter().getItems().get(19)).getCreateTime()), older.param("timestamp"));
        assertEquals("会员日", ((CommonMessageBean) adapter().getItems().get(23)).getTitle());
        assertEquals("双十一预热", ((CommonMessageBean) adapter().getItems().get(24)).getTitle());

        // A third drag still sends a request, but it brings nothing new, so the count stays 25.
        dragUp();
        run.waitFor(() -> run.server.received("/msg/get").size() == 3, 5000);
        run.idle(300);
        assertEquals(25, adapter().getDataCount());
    }

    /** The switch shows the server's setting and changes it; a change the server never gets reverts. */
    @Test
    public void noticeSwitchFollowsTheServer() {
        AppContext.getInstance().getPageLogicManager().openPage(1027);
        run.waitFor(() -> run.currentPage() instanceof NoticeSettingPage, 5000);
        CompoundButton toggle = run.currentPage().c0().findViewById(R.id.switch_button);
        // The switch turns checked once the server's setting has been loaded.
        run.waitFor(toggle::isChecked, 5000);
        // its answer is in (spinner off) before the user taps
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout spinner = run.currentPage().c0().findViewById(R.id.swipe_layout);
        run.waitFor(() -> !spinner.isRefreshing(), 5000);

        toggle.performClick();
        // The change is confirmed by the push switch becoming 0 and by the last control request
        // carrying false.
        run.waitFor(() -> AppContext.getInstance().getUserManager().getPushSwitch() == 0, 5000);
        assertFalse(toggle.isChecked());
        assertEquals("false", last(run.server.received("/msg/notice/control")).param("msgNoticeControl"));

        // With the server stopped, the next change fails: the switch flips on at once, then
        // reverts, and the push switch stays 0.
        run.server.stop();
        toggle.performClick();
        assertTrue(toggle.isChecked());
        run.waitFor(() -> !toggle.isChecked(), 10000);
        assertEquals(0, AppContext.getInstance().getUserManager().getPushSwitch());
    }

    /**
     * Fails with an index error on an empty list, so callers wait for a request first.
     */
    private static Request last(List<Request> requests) {
        return requests.get(requests.size() - 1);
    }

    /**
     * Returns null when the current page has no recycler_view; the waits check the page type
     * first, and && stops before this is used.
     */
    private SupperRecyclerAdapter adapter() {
        RecyclerView list = run.currentPage().c0().findViewById(R.id.recycler_view);
        return list == null ? null : (SupperRecyclerAdapter) list.getAdapter();
    }

    /**
     * Scrolling first lays out the row; findViewHolderForAdapterPosition gives null for a row that
     * is not laid out.
     */
    private void tap(int position) {
        RecyclerView list = run.currentPage().c0().findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        run.idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        run.idle(300);
    }

    /**
     * Reads the URL from the WebViewBean under webview_bean in the page's Bundle argument, so it
     * works before the page has loaded anything.
     */
    private String webUrl() {
        assertTrue(run.currentPage() instanceof WebViewPage);
        return ((WebViewBean) ((Bundle) run.currentPage().getPageArgument()).getSerializable("webview_bean")).getUrl();
    }

    /**
     * Only a down event is dispatched, so the page's key handling runs, unlike back(), which calls
     * onBackPressed.
     */
    private void backKey() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run.idle(300);
    }

    /**
     * Waits for the page type, then idles, so the next tap finds a laid-out list.
     */
    private void back(Class<?> to) {
        activity.onBackPressed();
        run.waitFor(() -> to.isInstance(run.currentPage()), 5000);
        run.idle(300);
    }

    /** A finger dragging the list up to its end. */
    private void dragUp() {
        // Starts from the top so every call drags from the same place; the down is 10 px above the
        // bottom edge.
        RecyclerView list = run.currentPage().c0().findViewById(R.id.recycler_view);
        list.scrollToPosition(0);
        run.idle(100);
        // All event times derive from one uptime base: the moves at t+10 to t+200, the up at
        // t+300.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 10f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves of 200 px each end 4000 px above the start, far past the list's height, so
        // the drag reaches the footer.
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 200, 0));
            run.idle(20);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 4000, 0));
        run.idle(300);
    }
}
