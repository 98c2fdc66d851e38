package com.ym.ecpark.xmall.ui.page.main;

import static com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest.js;
import static com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest.main;
import static com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.stub.server.Accounts;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.login.LoginPage;
import com.ym.ecpark.xmall.ui.page.search.MainSearchPage;
import com.ym.ecpark.xmall.ui.page.webview.WebViewPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home tab: mall URL, search hint and search, messages, pull-to-refresh, scan a recommend code. */
@RunWith(RobolectricTestRunner.class)
public class MainMallPageTest {

    /** A pull on the refresh layout: what it hands its listener when the user lets go. */
    static void pull(View layout) throws Exception {
        java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
    }

    @Test
    public void homeLoadsTheMallSearchesRefreshesAndOpensAScannedCode() throws Exception {
        AppRun run = new AppRun();
        try {
            MainActivity activity = run.launchToMain();
            MainMallPage home = main().getHomePage();
            String base = run.server.getBaseUrl();
            run.waitFor(() -> (base + "/h5/#").equals(url(home.getWebView())), 5000);
            EditText search = home.c0().findViewById(R.id.search_input);
            run.waitFor(() -> "赣南脐橙".equals(search.getText().toString()), 5000);
            js(home.getWebView(), "{\"actionType\":\"closeSkeleton\"}");
            // the bar shows the recommended word in the search box, no placeholder title
            assertEquals(List.of("赣南脐橙"), AppRun.texts(home.c0().findViewById(R.id.title_bar)));

            assertTrue(AppRun.onScreen(search));
            search.performClick();
            run.idle(300);
            assertTrue(run.currentPage() instanceof MainSearchPage);
            AppContext.getInstance().getPageLogicManager().goBack();
            run.idle(300);
            // the message button and the box labelled "Log in" open the login page for a guest
            for (int id : new int[]{R.id.right_layout, R.id.layout_search}) {
                assertTrue(AppRun.onScreen(home.c0().findViewById(id)));
                home.c0().findViewById(id).performClick();
                run.idle(300);
                assertTrue(run.currentPage() instanceof LoginPage);
                AppContext.getInstance().getPageLogicManager().goBack();
                run.idle(300);
            }
            assertEquals(List.of("Log in"), AppRun.texts(home.c0().findViewById(R.id.layout_search)));

            int icons = run.server.received("sideLayout.configure.getIcon").size();
            pull(home.c0().findViewById(R.id.refresh));
            run.waitFor(() -> run.server.received("sideLayout.configure.getIcon").size() > icons, 5000);

            // scan: the camera opens for a result, which is a recommend code of another user
            Accounts.User friend = run.server.accounts().addUser("13800000021", "x");
            assertTrue(AppRun.onScreen(home.c0().findViewById(R.id.back_button)));
            home.c0().findViewById(R.id.back_button).performClick();
            run.idle(300);
            Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
            String code = base + "/h5/recommend?agentId=" + friend.id;
            shadowOf(activity).receiveResult(scan, 161, new Intent().putExtra("qr_scan_result", code));
            run.waitFor(() -> run.currentPage() instanceof WebViewPage, 5000);
            assertEquals(code, ((WebViewPage) run.currentPage()).getPageTitle());

            // the "Log in" box leads to a login, after which it is gone with its header
            AppContext.getInstance().getPageLogicManager().goBack();
            run.idle(300);
            View box = home.c0().findViewById(R.id.layout_search);
            AppRun.tap(box);
            run.idle(300);
            run.server.accounts().addUser("13800000022", "secret1");
            // LoginPageTest covers the login page; here it is only the way back home
            View login = run.currentPage().c0();
            assertTrue(login.findViewById(R.id.id_mode_switch_icon).isShown());
            login.findViewById(R.id.id_mode_switch_icon).performClick();
            ((EditText) login.findViewById(R.id.id_phone_et)).setText("13800000022");
            ((EditText) login.findViewById(R.id.id_second_et)).setText("secret1");
            assertTrue(login.findViewById(R.id.id_action_btn).isShown());
            login.findViewById(R.id.id_action_btn).performClick();
            run.waitFor(() -> !(run.currentPage() instanceof LoginPage), 10000);
            run.idle(300);
            assertTrue(search.isShown());
            assertFalse(box.isShown());
        } finally {
            run.stop();
        }
    }
}
