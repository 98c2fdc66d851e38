/*
 * Covers the search entry page and its results page, with history kept locally for guests and on
 * the server for logged-in users. The helpers open the entry page, type a word, press the IME
 * search action and go back. Each time they wait until the expected page is on top and the UI has
 * settled. History tags are read from the entry page's three history rows in the order they are
 * stacked, so the assertions check both content and display order. A separate test renders a dozen
 * words with native graphics to check that each tag fits its row.
 */
package com.ym.ecpark.xmall.ui.page.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.annotation.GraphicsMode;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainSearchPageTest {

    /**
     * Both are set up in start() for each test and released in stop().
     */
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
        // the right button closes the page, and says so
        assertEquals(activity.getString(R.string.cancel), ((TextView) page.c0().findViewById(R.id.search_button)).getText().toString());
        search(page, "保温杯");
        // The results page receives its WebViewBean under webview_bean in a Bundle argument.
        WebViewBean result = (WebViewBean) ((Bundle) run.currentPage().getPageArgument()).getSerializable("webview_bean");
        assertEquals(MallWebSearchPage.class, run.currentPage().getClass());
        // The word is sent percent-encoded in UTF-8 as search_keywords.
        assertTrue(result.getUrl(), result.getUrl().endsWith("?search_keywords=%E4%BF%9D%E6%B8%A9%E6%9D%AF"));
        // a new search on the results page reloads its web view; cancel clears the entry page's input and goes back
        MallWebSearchPage results = (MallWebSearchPage) run.currentPage();
        EditText box = results.c0().findViewById(R.id.search_input);
        box.setText("雨伞");
        // onEditorAction with IME_ACTION_SEARCH plays the keyboard's search key, the same path the
        // search helper uses.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(results.getWebView().getUrl().endsWith("?search_keywords=%E9%9B%A8%E4%BC%9E"));
        // an empty box has no hint to stand in: it searches no word and keeps none
        box.setText("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty box leaves search_keywords with no value.
        assertTrue(results.getWebView().getUrl(), results.getWebView().getUrl().endsWith("?search_keywords="));
        // the sort control runs the sort script a web page left in the web cache; none set, it runs nothing
        android.webkit.WebView sys = (android.webkit.WebView) results.getWebView().getChildAt(0);
        View sort = results.c0().findViewById(R.id.sort_button);
        assertTrue(sort.isShown());
        sort.performClick();
        assertEquals(null, shadowOf(sys).getLastEvaluatedJavascript());
        ((JavascriptBridge) shadowOf(sys).getJavascriptInterface("local")).getActionInfo(
                "{\"actionType\":\"setWebCache\",\"data\":{\"sortGoodsSearchResult\":\"sortGoods('price')\"}}");
        run.idle(200);
        sort.performClick();
        // The stored script is evaluated with a javascript: prefix.
        assertEquals("javascript:sortGoods('price')", shadowOf(sys).getLastEvaluatedJavascript());
        View cancel = results.c0().findViewById(R.id.right_text);
        assertTrue(cancel.isShown());
        cancel.performClick();
        run.waitFor(() -> run.currentPage() instanceof MainSearchPage, 5000);
        run.idle(500);
        // Back on the entry page, the input is empty again.
        assertEquals("", ((EditText) page.c0().findViewById(R.id.search_input)).getText().toString());
        // This word is longer than ten characters, so its tag is shortened.
        search(page, "一把非常结实的自动折叠雨伞");
        back();
        search(page, "保温杯");
        back();
        String hint = ((EditText) page.c0().findViewById(R.id.search_input)).getHint().toString();
        // An empty search goes through with the hint, which becomes the title of the results page.
        search(page, "");
        assertEquals(hint, ((WebViewBean) ((Bundle) run.currentPage().getPageArgument()).getSerializable("webview_bean")).getTitle());
        back();
        // A tag longer than ten characters keeps its first ten and gains "...": the 13-character
        // umbrella phrase becomes 一把非常结实的自动折... .
        String hintTag = hint.length() > 10 ? hint.substring(0, 10) + "..." : hint;
        // Newest first: the hint search, then 保温杯, which moved to the front when searched again,
        // then the long word, then 雨伞 from the results page; the empty search there left nothing.
        assertEquals(List.of(hintTag, "保温杯", "一把非常结实的自动折...", "雨伞"), tags(page));

        page.c0().findViewById(R.id.iv_clear_history_button).performClick();
        // Delete-all asks for confirmation, and the 删除 button in that dialog confirms it.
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
        // The check repeats until it matches or times out, because the server's list can arrive
        // after the page shows; 保温杯, searched twice, appears once and ahead of 雨伞.
        run.waitFor(() -> tags(page).equals(List.of("保温杯", "雨伞")), 5000);

        page.c0().findViewById(R.id.iv_clear_history_button).performClick();
        clickDialogButton("删除");
        // Once the history is cleared on the server the list must be empty, and the next search
        // starts a fresh history.
        run.waitFor(() -> tags(page).isEmpty(), 5000);
        search(page, "手机");
        back();
        run.waitFor(() -> tags(page).equals(List.of("手机")), 5000);
    }

    /** A dozen words (NATIVE graphics, real text widths): the rows read newest first down the page, each word inside its tag. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dozenWordsReadNewestFirstInTheirTags() throws Exception {
        // The manager is initialised with the activity before words are added to it directly,
        // without searching.
        SearchHistoryManager.getInstance().init(activity);
        List<String> newest = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            SearchHistoryManager.getInstance().addHistory("用户词" + i);
            // Inserting at index 0 keeps the expected list newest first: after the loop it runs
            // from 用户词12 down to 用户词1.
            newest.add(0, "用户词" + i);
        }
        MainSearchPage page = openSearch();
        // Writes the rendered screen to target/search-history.png for inspection.
        AppRun.screenshot(AppRun.content(activity), new File("target/search-history.png"));
        List<String> shown = tags(page);
        // The rows may hold fewer than twelve tags, so only the newest prefix of that size is
        // compared.
        assertEquals(newest.subList(0, shown.size()), shown);
        for (ViewGroup row : rows(page)) {
            assertTrue(row.getChildCount() > 0);
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView tag = row.getChildAt(i).findViewById(R.id.word_tv);
                // A tag counts as clipped if its first text line is wider, or its text taller,
                // than the space inside its padding, or if it extends past the row's right
                // padding.
                assertTrue(tag.getText() + " clipped", tag.getLayout().getLineWidth(0) <= tag.getWidth() - tag.getTotalPaddingLeft() - tag.getTotalPaddingRight()
                        && tag.getLayout().getHeight() <= tag.getHeight() - tag.getTotalPaddingTop() - tag.getTotalPaddingBottom()
                        && row.getChildAt(i).getRight() <= row.getWidth() - row.getPaddingRight());
            }
        }
    }

    /**
     * The MD5 encoder is set before the user is added, as in the other login paths here, and the
     * helper waits until the user manager reports the login.
     */
    private void login(String mobile) {
        run.server.accounts().setPasswordEncoder(p -> Md5Utils.md5(p.getBytes()));
        run.server.accounts().addUser(mobile, "pass1234");
        AppContext.getInstance().getLoginManager().loginByMobile(mobile, "pass1234", null);
        run.waitFor(() -> AppContext.getInstance().getUserManager().isLogin(), 5000);
    }

    /**
     * Page 1021 is the search entry page, and the idle lets it settle before it is returned.
     */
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
        // The helper waits for the results page, so it fails for any word that does not open one.
        run.waitFor(() -> run.currentPage() instanceof MallWebSearchPage, 5000);
        run.idle(200);
    }

    private void back() {
        activity.onBackPressed();
        // The idle after returning gives the entry page time to redraw before its tags are read.
        run.waitFor(() -> run.currentPage() instanceof MainSearchPage, 5000);
        run.idle(500);
    }

    /** The tags as the rows stack on screen. */
    private List<String> tags(MainSearchPage page) {
        List<String> out = new ArrayList<>();
        for (ViewGroup row : rows(page)) {
            out.addAll(AppRun.texts(row));
        }
        return out;
    }

    /** The history rows in the order the page stacks them. */
    private List<ViewGroup> rows(MainSearchPage page) {
        List<Integer> ids = List.of(R.id.ll_history_one, R.id.ll_history_two, R.id.ll_history_three);
        // The rows share one parent, and its children are walked so the result follows the
        // stacking order, not the order of the ids list.
        ViewGroup column = (ViewGroup) page.c0().findViewById(R.id.ll_history_one).getParent();
        List<ViewGroup> out = new ArrayList<>();
        for (int i = 0; i < column.getChildCount(); i++) {
            // Any other children of the column are skipped.
            if (ids.contains(column.getChildAt(i).getId())) {
                out.add((ViewGroup) column.getChildAt(i));
            }
        }
        return out;
    }

    private void clickDialogButton(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View button = findByText(dialog.getWindow().getDecorView(), text);
        // This throws if no view shows that text, since findByText then returns null.
        button.performClick();
        run.idle(300);
    }

    /**
     * Searches depth-first from root and returns the first TextView whose text equals the given
     * text; this includes Button, which extends TextView. It returns null when nothing matches.
     */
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
