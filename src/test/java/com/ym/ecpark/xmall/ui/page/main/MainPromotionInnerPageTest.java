/*
 * Tests the promotion tab, which shows a native layout to agent users and a web page to everyone
 * else. The open helper launches the app, logs in, sets the agent flag on the stub account, closes
 * the gift dialog and switches to the tab. The agent test first republishes the promoteBanner
 * content with two extra rows cloned from the first one. It then checks the banners, the goods
 * texts, the QR code and that rebinding the rows keeps one decoration each. It also walks the
 * cover layer, the share dialog, the suspension image and the gift page. The other test checks the
 * spread page URL and that no promote element was requested.
 */
package com.ym.ecpark.xmall.ui.page.main;

import static com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest.login;
import static com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest.main;
import static com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ym.ecpark.common.adapter.LoopPagerAdapter;
import com.ym.ecpark.common.helper.PrefsHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.stub.server.MainScreenEndpoints;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.webview.WebViewPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


/** The promotion tab: the native view with banners, goods and QR code for agents, the web page for others. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainPromotionInnerPageTest {

    /**
     * Created fresh in setUp and stopped in tearDown, so each test gets its own app and stub
     * server.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Order matters: the account must exist and be logged in before its agent flag can be found
     * and set, and the tab is tapped last so it loads with that flag.
     */
    private MainPromotionInnerPage open(String mobile, int agent) {
        MainActivity activity = run.launchToMain();
        login(run, mobile);
        run.server.accounts().findByMobile(mobile).agent = agent;
        // Run before the onScreen check on the share tab button, so that check and the click
        // happen with the gift dialog closed.
        MainContainerPageTest.closeGift(run, AppRun.content(activity));
        assertTrue(AppRun.onScreen(activity.findViewById(R.id.share_title)));
        activity.findViewById(R.id.share_title).performClick();
        // The longer wait gives the tab time to load its content before the page is returned.
        run.idle(800);
        return main().getPromotionPage();
    }

    @Test
    public void agentsSeeBannersGoodsAndTheirShareCode() {
        // besides the goods row, a zone row with one tab and a group-buy row, with the same goods
        JsonObject banner = run.server.content("promoteBanner").getAsJsonObject();
        // The first row is deep-copied twice so the zone and group rows have the same goods
        // without being the original row object; the zone's one tab reuses the copy's params list.
        JsonArray rows = banner.getAsJsonArray("layoutItem");
        JsonObject zone = rows.get(0).deepCopy().getAsJsonObject();
        zone.addProperty("site_item_code", "m_zone_tab_ctg");
        JsonObject tab = new JsonObject();
        tab.addProperty("tab_title", "深圳");
        tab.add("list", zone.getAsJsonObject("params").get("list"));
        zone.add("tab", new JsonArray());
        zone.getAsJsonArray("tab").add(tab);
        JsonObject group = rows.get(0).deepCopy().getAsJsonObject();
        group.addProperty("site_item_code", "m_goods_group_ctg");
        rows.add(zone);
        rows.add(group);
        // Published before open, so the tab's first load already gets the extended layout.
        MainScreenEndpoints.of(run.server).publish("promoteBanner", banner.toString());
        MainPromotionInnerPage page = open("13800000051", 1);
        View view = page.c0();
        // The pendant list is filled asynchronously, so this waits for its adapter before reading
        // any view.
        run.waitFor(() -> ((RecyclerView) view.findViewById(R.id.pendant_list)).getAdapter() != null, 5000);
        run.idle(500);
        assertEquals(1, AppContext.getInstance().getUserManager().getUserInfo().getAgent());
        // An agent gets the native layout, so the web view is not shown.
        assertFalse(page.getWebView().isShown());
        ViewPager banners = view.findViewById(R.id.banner_pager);
        assertEquals(2, ((LoopPagerAdapter) banners.getAdapter()).getItems().size());
        String texts = AppRun.texts(view).toString();
        assertTrue(texts, texts.contains("精选推荐") && texts.contains("赣南脐橙 5斤") && texts.contains("纯棉四件套"));
        assertNotNull(((ImageView) view.findViewById(R.id.qr_code_image)).getDrawable());

        // bound again on the same views, each row keeps one decoration and one snap helper
        RecyclerView pendants = view.findViewById(R.id.pendant_list);
        // Three rows: the original goods row plus the zone and group-buy rows added above.
        assertEquals(3, pendants.getAdapter().getItemCount());
        // Rebinding every row onto its existing views; a decoration added on each bind would make
        // the counts below 2.
        pendants.getAdapter().notifyDataSetChanged();
        run.idle(300);
        for (int id : new int[] {R.id.recycler, R.id.recycler_zone, R.id.recycler_group_buy}) {
            assertEquals(1, ((RecyclerView) view.findViewById(id)).getItemDecorationCount());
        }

        // the cover layer shows over the page until "enter", which opens the poster share dialog
        assertFalse(AppRun.onScreen(view.findViewById(R.id.suspension_image)));
        assertTrue(AppRun.onScreen(view.findViewById(R.id.enter_button)));
        view.findViewById(R.id.enter_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, view.findViewById(R.id.cover_layer).getVisibility());
        // The default passed is true, so reading false proves the flag was written when enter was
        // pressed.
        assertFalse(new PrefsHelper(view.getContext(), "boot").getBoolean("is_need_cover_layer", true));
        // The share dialog is closed first so the suspension image can be checked and tapped on
        // the page beneath.
        ShadowDialog.getLatestDialog().onBackPressed();
        run.idle(300);

        assertTrue(AppRun.onScreen(view.findViewById(R.id.suspension_image)));
        view.findViewById(R.id.suspension_image).performClick();
        run.waitFor(() -> run.currentPage() instanceof WebViewPage, 3000);
        assertEquals(run.server.getBaseUrl() + "/h5/gift.html", ((WebViewPage) run.currentPage()).getPageTitle());
    }

    @Test
    public void othersGetTheSpreadWebPage() {
        // Agent 0 takes the web branch instead of the native layout.
        MainPromotionInnerPage page = open("13800000052", 0);
        run.idle(300);
        assertEquals(run.server.getBaseUrl() + "/h5/share/spread.html", url(page.getWebView()));
        assertTrue(AppRun.onScreen(page.getWebView()));
        // The non-agent branch must not fetch the native promote element at all.
        assertTrue(run.server.received("sideLayout.sideInner.element.promote").isEmpty());
    }
}
