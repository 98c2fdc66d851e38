/*
 * Tests PageLogicManager, the app's page router, from the main page. It opens pages by numeric id,
 * stacks an extra page over one and removes it with the back key, and checks that opening an id
 * that is already open reuses the existing page. Pages are read through run.currentPage and
 * compared by identity. The stack object is taken from the activity in setUp and checked with f()
 * before and after each routing step.
 */
package com.ym.ecpark.logic.page.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.ym.ecpark.common.framework.paginize.page.BasePage;
import com.ym.ecpark.common.view.IOSSwitchButton;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.notice.NoticeSettingPage;
import com.ym.ecpark.xmall.ui.page.webview.WebViewPage;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.PageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageLogicManagerTest {

    private AppRun run;
    private MainActivity activity;
    private PageLogicManager router;
    private PageManager stack;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        activity = run.launchToMain();
        router = AppContext.getInstance().getPageLogicManager();
        stack = activity.c();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** A page that notes its lifecycle calls. */
    public static class Recorder extends NoticeSettingPage {
        /**
         * Each label is appended after the super call, so the list records the order in which
         * these overrides ran.
         */
        final List<String> calls = new ArrayList<>();

        /**
         * Built with the same id, 1027, as the NoticeSettingPage it is shown over.
         */
        public Recorder(PageActivity activity, int id) {
            super(activity, id);
        }

        @Override public void onShow() { super.onShow(); calls.add("onShow"); }
        @Override public void w0() { super.w0(); calls.add("shown"); }
        @Override public void n0() { super.n0(); calls.add("hide"); }
        @Override public void m0() { super.m0(); calls.add("hidden"); }
        @Override public void onDestroy() { super.onDestroy(); calls.add("onDestroy"); }
    }

    @Test
    public void pageShowsItsLayoutAndThePageOnTopGoesWithTheBackKey() throws Exception {
        // 1027 opens NoticeSettingPage; 600 ms of idling lets the page change finish.
        router.openPage(1027);
        run.idle(600);
        BasePage notice = run.currentPage();
        assertTrue(notice instanceof NoticeSettingPage);
        // switchButton is private, so it is read by reflection and compared with the view found by
        // id in the page's layout.
        Field field = NoticeSettingPage.class.getDeclaredField("switchButton");
        field.setAccessible(true);
        IOSSwitchButton button = (IOSSwitchButton) field.get(notice);
        assertNotNull(button);
        assertSame(button, notice.c0().findViewById(R.id.switch_button));
        assertTrue(button.isShown());
        // texts collects only visible text, so this shows the page's label is actually displayed.
        assertTrue(AppRun.texts(notice.c0()).contains("Messages"));

        Recorder second = new Recorder(activity, 1027);
        // The recorder is put on top directly, not through the router.
        second.showOverlay();
        run.idle(600);
        assertSame(second, run.currentPage());
        // The page underneath is hidden once the new page is on top.
        assertEquals(View.GONE, notice.c0().getVisibility());
        assertEquals(List.of("onShow", "shown"), second.calls);

        // The back key removes the top page: the recorder then logs hide, hidden and onDestroy,
        // and the notice page is shown again.
        activity.onBackPressed();
        run.idle(600);
        assertSame(notice, run.currentPage());
        assertTrue(notice.c0().isShown());
        assertEquals(List.of("onShow", "shown", "hide", "hidden", "onDestroy"), second.calls);
    }

    @Test
    public void routesByIdKeepingOneLayerOnePagePerId() {
        // Shown exclusively, the notice page is the only entry: f() gives 1 and
        // getMainContainerPage returns null, so the main container is gone.
        router.showPageExclusively(1027);
        run.idle(600);
        BasePage notice = run.currentPage();
        assertTrue(notice instanceof NoticeSettingPage);
        assertEquals(1, stack.f());
        assertNull(router.getMainContainerPage());

        // Opening the same id again with null args brings back the existing instance and adds
        // nothing.
        router.openPageWithArgs(1027, null);
        assertSame(notice, run.currentPage());
        assertEquals(1, stack.f());
        assertSame(notice, router.findPageByClass(NoticeSettingPage.class));

        // an unknown id opens nothing
        router.openPage(4242);
        assertEquals(1, stack.f());
    }

    @Test
    public void webPageOpenedAgainShowsTheLastLink() {
        // Both links point at the server's /h5 path, so the web page can load them.
        String a = run.server.getBaseUrl() + "/h5/a.html";
        String b = run.server.getBaseUrl() + "/h5/b.html";
        router.openPageWithArgs(1015, web(a));
        run.idle(600);
        WebViewPage page = (WebViewPage) run.currentPage();
        // The page title is expected to equal the link that was opened.
        assertEquals(a, page.getPageTitle());
        // The count is saved to show that the second open adds no page.
        int count = stack.f();

        // Opening 1015 again with link b reuses the same WebViewPage, which then shows b.
        router.openPageWithArgs(1015, web(b));
        run.idle(600);
        assertSame(page, run.currentPage());
        assertEquals(b, page.getPageTitle());
        assertEquals(count, stack.f());
    }

    /**
     * Packs the link under "webview_bean", the key the web page's argument is read from in these
     * tests.
     */
    private static Bundle web(String url) {
        WebViewBean bean = new WebViewBean();
        bean.setUrl(url);
        Bundle bundle = new Bundle();
        bundle.putSerializable("webview_bean", bean);
        return bundle;
    }
}
