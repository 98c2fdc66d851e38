package com.ym.ecpark.xmall.ui.page.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ym.ecpark.common.utils.Md5Utils;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.webview.JavascriptBridge;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Bundle;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainSearchPageTest {

    private AppRun run;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        run = new AppRun();
        activity = run.launchToMain();
    }

    @After
    public void stop() {
        run.stop();
    }

    /** Guest: words are kept locally, a repeated word moves to the front, an empty search uses the hint. */
    @Test
    public void guestSearchesAndKeepsLocalHistory() {
        MainSearchPage page = openSearch();
        search(page, "保温杯");
        WebViewBean result = (WebViewBean) ((Bundle) run.currentPage().getPageArgument()).getSerializable("webview_bean");
        assertEquals(MallWebSearchPage.class, run.currentPage().getClass());
        assertTrue(result.getUrl(), result.getUrl().endsWith("?search_keywords=%E4%BF%9D%E6%B8%A9%E6%9D%AF"));
        // a new search on the results page reloads its web view; cancel clears the entry page's input and goes back
        MallWebSearchPage results = (MallWebSearchPage) run.currentPage();
        EditText box = results.c0().findViewById(R.id.search_input);
        box.setText("雨伞");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(results.getWebView().getUrl().endsWith("?search_keywords=%E9%9B%A8%E4%BC%9E"));
        // the extra button runs the sort script a web page left in the web cache; none set, it runs nothing
        android.webkit.WebView sys = (android.webkit.WebView) results.getWebView().getChildAt(0);
        View sort = results.c0().findViewById(R.id.action_button);
        sort.performClick();
        assertEquals(null, shadowOf(sys).getLastEvaluatedJavascript());
        ((JavascriptBridge) shadowOf(sys).getJavascriptInterface("local")).getActionInfo(
                "{\"actionType\":\"setWebCache\",\"data\":{\"sortGoodsSearchResult\":\"sortGoods('price')\"}}");
        run.idle(200);
        sort.performClick();
        assertEquals("javascript:sortGoods('price')", shadowOf(sys).getLastEvaluatedJavascript());
        results.c0().findViewById(R.id.right_layout).performClick();
        run.waitFor(() -> run.currentPage() instanceof MainSearchPage, 5000);
        run.idle(500);
        assertEquals("", ((EditText) page.c0().findViewById(R.id.search_input)).getText().toString());
        search(page, "一把非常结实的自动折叠雨伞");
        back();
        search(page, "保温杯");
        back();
        String hint = ((EditText) page.c0().findViewById(R.id.search_input)).getHint().toString();
        search(page, "");
        assertEquals(hint, ((WebViewBean) ((Bundle) run.currentPage().getPageArgument()).getSerializable("webview_bean")).getTitle());
        back();
        String hintTag = hint.length() > 10 ? hint.substring(0, 10) + "..." : hint;
        assertEquals(List.of(hintTag, "保温杯", "一把非常结实的自动折...", "雨伞"), tags(page));

        page.c0().findViewById(R.id.iv_clear_history_button).performClick();
        clickDialogButton("删除");
        assertEquals(List.of(), tags(page));
    }

    /** Logged in: the history is the server's, latest first and once per word; delete-all clears it there. */
    @Test
    public void userHistoryIsKeptOnTheServer() {
        login("13800000001");
        MainSearchPage page = openSearch();
        search(page, "保温杯");
        back();
        search(page, "雨伞");
        back();
        search(page, "保温杯");
        back();
        run.waitFor(() -> tags(page).equals(List.of("保温杯", "雨伞")), 5000);

        page.c0().findViewById(R.id.iv_clear_history_button).performClick();
        clickDialogButton("删除");
        run.waitFor(() -> tags(page).isEmpty(), 5000);
        search(page, "手机");
        back();
        run.waitFor(() -> tags(page).equals(List.of("手机")), 5000);
    }

    private void login(String mobile) {
        run.server.accounts().setPasswordEncoder(p -> Md5Utils.md5(p.getBytes()));
        run.server.accounts().addUser(mobile, "pass1234");
        AppContext.getInstance().getLoginManager().loginByMobile2(mobile, "pass1234", null);
        run.waitFor(() -> AppContext.getInstance().getUserManager().isLogin(), 5000);
    }

    private MainSearchPage openSearch() {
        AppContext.getInstance().getPageLogicManager().openPage(1021);
        run.waitFor(() -> run.currentPage() instanceof MainSearchPage, 5000);
        run.idle(200);
        return (MainSearchPage) run.currentPage();
    }

    private void search(MainSearchPage page, String word) {
        EditText input = page.c0().findViewById(R.id.search_input);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run.waitFor(() -> run.currentPage() instanceof MallWebSearchPage, 5000);
        run.idle(200);
    }

    private void back() {
        activity.onBackPressed();
        run.waitFor(() -> run.currentPage() instanceof MainSearchPage, 5000);
        run.idle(500);
    }

    private List<String> tags(MainSearchPage page) {
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        for (int id : new int[]{R.id.ll_history_one, R.id.ll_history_three, R.id.ll_history_two}) {
            out.addAll(AppRun.texts(page.c0().findViewById(id)));
        }
        return out;
    }

    private void clickDialogButton(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View button = findByText(dialog.getWindow().getDecorView(), text);
        button.performClick();
        run.idle(300);
    }

    static View findByText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
