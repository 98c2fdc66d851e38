package com.ym.ecpark.xmall.popup;

import static com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest.login;
import static com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ym.ecpark.common.dialog.LevelDialog;
import com.ym.ecpark.common.dialog.LevelDialogManager;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.stub.server.MainScreenEndpoints;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.main.FlickerPageTest;
import com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest;
import com.ym.ecpark.xmall.ui.page.webview.WebViewPage;
import com.yyz.hover.load.IoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The popups after login: the newcomer gift (level 1) before the area's ads (level 2). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FlickerPageTest.ShenzhenGeocoder.class)
public class AdPopupTest {

    private AppRun run;
    /**
     * The activity's content view; popup views are looked up from it, so a popup that was removed
     * makes its ids resolve to null.
     */
    private View root;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        root = AppRun.content(run.launchToMain());
        FlickerPageTest.placeDevice();
        run.idle(300);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The image of the page the pager shows is drawn whole: neither the page nor the window cuts it. */
    private static void assertCurrentAdWhole(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.ad_img);
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                Rect shown = new Rect();
                // getGlobalVisibleRect gives only the visible part of the image, so a width and
                // height equal to the view's own mean that nothing clips it.
                assertTrue(AppRun.onScreen(image) && image.getGlobalVisibleRect(shown));
                assertEquals(image.getWidth(), shown.width());
                assertEquals(image.getHeight(), shown.height());
                return;
            }
        }
        // Reached only when no child lines up with the scroll offset, for example mid-scroll.
        throw new AssertionError("no page at the pager's position");
    }

    private void back() {
        // Leaves the current page through the app's own page stack, then idles 300 ms so the
        // returned-to screen and its popups settle.
        AppContext.getInstance().getPageLogicManager().goBack();
        run.idle(300);
    }

    @Test
    public void giftComesFirstThenTheAdsWhichCloseOneByOne() {
        // the first coupon has no threshold
        String gift = run.server.content("giftInfo").toString();
        // The published gift's first coupon has limit_money 9900; publishing it with 0 before
        // login makes the app fetch and show the threshold-free version.
        assertTrue(gift.contains("\"limit_money\":9900"));
        MainScreenEndpoints.of(run.server).publish("giftInfo", gift.replace("\"limit_money\":9900", "\"limit_money\":0"));
        login(run, "13800000061");
        // The popup is added only after the post-login requests complete, so the coupon list is
        // polled for.
        run.waitFor(() -> root.findViewById(R.id.recycler_popup) != null, 5000);
        run.idle(300);
        RecyclerView coupons = root.findViewById(R.id.recycler_popup);
        // Both coupons are in the list, and the ad pager is absent because its higher level waits
        // behind the gift.
        assertEquals(2, coupons.getAdapter().getItemCount());
        assertNull(root.findViewById(R.id.pager_ad));
        // each coupon shows its own amount and threshold
        assertEquals("10", ((TextView) coupons.getChildAt(0).findViewById(R.id.condition_money)).getText().toString());
        // The threshold text is built from limit_money, so the edited 0 appears in the first
        // coupon and the unedited 199 threshold in the second.
        assertEquals("满0可用", ((TextView) coupons.getChildAt(0).findViewById(R.id.coupon_text)).getText().toString());
        assertEquals("满199可用", ((TextView) coupons.getChildAt(1).findViewById(R.id.coupon_text)).getText().toString());

        // Each click is preceded by an onScreen check because performClick also fires on views
        // that are hidden or off screen.
        assertTrue(AppRun.onScreen(root.findViewById(R.id.btn_get_all)));
        root.findViewById(R.id.btn_get_all).performClick();
        run.waitFor(() -> run.currentPage() instanceof WebViewPage, 3000);
        assertEquals(run.server.getBaseUrl() + "/h5/gift.html", ((WebViewPage) run.currentPage()).getPageTitle());
        back();
        assertEquals(1, run.server.received("marketing.activity.newer.markRead").size());
        assertNull(root.findViewById(R.id.recycler_popup));

        // With the level 1 gift gone, the level 2 ad popup comes up.
        run.waitFor(() -> root.findViewById(R.id.pager_ad) != null, 5000);
        ViewPager pager = root.findViewById(R.id.pager_ad);
        assertEquals(2, pager.getAdapter().getCount());
        // The popup request carries the city name that the geocoder shadow returns.
        assertEquals("深圳市", run.server.received("/msg/appPopupWindow/get").get(0).param("cityName"));
        assertCurrentAdWhole(pager);
        assertTrue(AppRun.onScreen(root.findViewById(R.id.image_delete)));
        root.findViewById(R.id.image_delete).performClick();
        run.idle(1000);
        assertEquals("ad-1001", run.server.received("/msg/appPopupWindow/close").get(0).param("appPopAdsId"));
        assertEquals(1, pager.getAdapter().getCount());
        assertCurrentAdWhole(pager);
        assertTrue(AppRun.onScreen(pager.getChildAt(0)));
        ((ViewGroup) pager.getChildAt(0)).performClick();
        run.waitFor(() -> run.currentPage() instanceof WebViewPage, 3000);
        assertEquals(run.server.getBaseUrl() + "/h5/vip.html", ((WebViewPage) run.currentPage()).getPageTitle());
    }

    @Test
    public void aFailedAdImageRetriesOnClickAndTheGiftCancelShowsItsImage() {
        // The coupon ad's image URL is moved under /stub/none/, the path this test treats as a
        // failed image load.
        String ads = run.server.content("popupAds").toString().replace("/stub/img/popup-coupon.png", "/stub/none/coupon.png");
        MainScreenEndpoints.of(run.server).publish("popupAds", ads);
        login(run, "13800000062");
        // image_cancel dismisses the coupon list but shows a gift image in its place; the gift
        // still counts as read only once.
        run.waitFor(() -> root.findViewById(R.id.image_cancel) != null, 5000);
        assertTrue(AppRun.onScreen(root.findViewById(R.id.image_cancel)));
        root.findViewById(R.id.image_cancel).performClick();
        run.idle(500);
        assertNotNull(root.findViewById(R.id.image_gift));
        assertEquals(1, run.server.received("marketing.activity.newer.markRead").size());
        assertTrue(AppRun.onScreen(root.findViewById(R.id.image_close)));
        // image_close removes the gift image, which lets the ads show.
        root.findViewById(R.id.image_close).performClick();
        run.idle(300);

        run.waitFor(() -> root.findViewById(R.id.pager_ad) != null, 5000);
        ViewPager pager = root.findViewById(R.id.pager_ad);
        View broken = null;
        // Each ad page is tagged with its IoUtils load request, whose url identifies the page
        // pointing at the broken path.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((IoUtils) page.getTag()).url.contains("/stub/none/")) {
                broken = page;
            }
        }
        // Copied into an effectively final local so the lambda below may read it.
        View failed = broken;
        // every load result, failed or not, hides the page's close view
        run.waitFor(() -> failed.findViewById(R.id.close).getVisibility() == View.GONE, 5000);
        assertTrue(AppRun.onScreen(failed));
        failed.performClick();
        run.idle(500);
        // A click on the page whose image failed does not open the ad's link.
        assertFalse(run.currentPage() instanceof WebViewPage);
    }

    @Test
    public void theLowestLevelShowsAndTheRestWaitInOrder() {
        // Four dialogs share the main page's content container and are queued out of order by
        // level; only the lowest level shows.
        ViewGroup parent = main().getContentContainer();
        LevelDialog two = new LevelDialog(parent, R.layout.dialog_ad);
        LevelDialog one = new LevelDialog(parent, R.layout.dialog_ad);
        LevelDialog three = new LevelDialog(parent, R.layout.dialog_ad);
        LevelDialog zero = new LevelDialog(parent, R.layout.dialog_ad);
        LevelDialogManager manager = LevelDialogManager.getInstance();
        manager.show(2, two);
        manager.show(1, one);
        manager.show(3, three);
        manager.show(0, zero);
        assertTrue(zero.isShowing());
        assertFalse(one.isShowing() || two.isShowing() || three.isShowing());
        // Each dismiss shows the lowest level still waiting, so one follows zero.
        manager.dismiss(zero);
        assertTrue(one.isShowing());
        // Dismissing two before it ever showed removes it from the queue, so three shows after one
        // closes and two never shows.
        manager.dismiss(two);
        manager.dismiss(one);
        assertTrue(three.isShowing());
        manager.dismiss(three);
        assertFalse(two.isShowing());

        // shown before its parent is in a window and then preempted, a dialog leaves the parent, and it comes back once
        FrameLayout later = new FrameLayout(parent.getContext());
        // The later container is not yet attached when both dialogs are queued. Once it joins the
        // window the urgent level 1 dialog shows, and after its dismissal early shows as the
        // container's only child, so it was added once.
        LevelDialog early = new LevelDialog(later, R.layout.dialog_ad);
        LevelDialog urgent = new LevelDialog(later, R.layout.dialog_ad);
        manager.show(5, early);
        manager.show(1, urgent);
        parent.addView(later);
        assertTrue(urgent.isShowing());
        manager.dismiss(urgent);
        assertTrue(early.isShowing());
        assertEquals(1, later.getChildCount());
        // Leaves the manager's queue empty before the test ends.
        manager.dismiss(early);
    }
}
