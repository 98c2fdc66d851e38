/*
 * Turns a web view page into a keyword search screen. The center edit field in the title bar takes
 * a query, and a search action loads a results URL into the same web view. initContent wires
 * click, editor-action and focus listeners, which switch the field between a left-aligned editing
 * state with a cursor and a centered idle state. The right title text runs a named script in the
 * web view, and onPageReady fills the center field from the page bean's title and enables it.
 */
package com.ym.ecpark.xmall.ui.page.webview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.stat.config.StatManager;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.base.bean.ApiConfig;
import com.ym.ecpark.xmall.R;

import java.net.URLEncoder;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

@InsertPageLayout(value = R.layout.page_webview,
        parent = R.id.llBaseContent)
public class MallWebSearchPage extends WebViewPage {
    public MallWebSearchPage(PageActivity activity, int pageType) {
        super(activity, pageType);

        getWebView().setJumpSecondPage(true);
    }

    @Override
    protected void initContent() {
        super.initContent();

        setLeftIconRes(R.mipmap.icon_login_back);

        setRightTextRes(R.string.screen);
        // A click on the right text goes to onTitleLeftClick, which runs the script stored under
        // "sortGoodsSearchResult".
        setRightClickListener(this::onTitleLeftClick);

        setCenterTextColor(View.GONE);

        EditText edit = getCenterEdit();
        // The cursor starts hidden, and onSearchClick shows it and left-aligns the text once the
        // user taps the field.
        edit.setCursorVisible(false);
        edit.setOnClickListener(v -> onSearchClick(edit, v));
        edit.setOnEditorActionListener((v, actionId, event) -> onSearchAction(edit, v, actionId, event));
        edit.setOnFocusChangeListener((v, hasFocus) -> onSearchFocusChange(edit, v, hasFocus));
    }

    private void onTitleLeftClick(View v) {
        String function = AppContext.getInstance().getJavascriptManager().getScript("sortGoodsSearchResult");
        webView.executeScript(function);
    }

    private static void onSearchClick(EditText editText, View v) {
        editText.setCursorVisible(true);
        editText.setGravity(Gravity.LEFT);
    }

    /**
     * Returns true for every action, so the editor action is always consumed, but only
     * IME_ACTION_SEARCH does any work.
     */
    private boolean onSearchAction(EditText edit, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String searchKey = edit.getText().toString();
            // An empty query stops here and leaves the keyboard, cursor and gravity as they are.
            if (TextUtils.isEmpty(searchKey)) {
                return true;
            }

            String url = buildSearchUrl(searchKey);
            getWebView().loadUrl(url);

            // After the load starts, hide the keyboard and restore the centered idle look, then
            // record the search event.
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            edit.setCursorVisible(false);
            edit.setGravity(Gravity.CENTER);

            StatManager.getInstance().recordEvent(searchKey, "word", "Search", null);
        }

        return true;
    }

    private static void onSearchFocusChange(EditText editText, View v, boolean hasFocus) {
        // Losing focus recenters the text but does not change whether the cursor is visible.
        if (!hasFocus) {
            editText.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 创建新的搜索地址
     */
    private String buildSearchUrl(String searchKey) {
        // Falls back to the bare wapUrl when the user is not logged in or encoding throws. For
        // "red cup", a logged-in user gets wapUrl + "/item-list.html?search_keywords=red+cup".
        String url = ApiConfig.wapUrl;
        if (AppContext.getInstance().getUserManager().isLogin()) {
            try {
                url += "/item-list.html?search_keywords=" + URLEncoder.encode(searchKey, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    @Override
    protected void onLoadingChanged(boolean loading) {
        super.onLoadingChanged(loading);
    }

    @Override
    public void onPageReady() {
        super.onPageReady();

        // Shows the loaded page's title in the center field and enables it for a new search.
        setCenterText((CharSequence) webViewBean.getTitle());
        setCenterEditTextRes(0);
        getCenterEdit().setEnabled(true);
    }

}
