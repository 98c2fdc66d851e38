/*
 * Shows search results in a web view whose title bar holds an editable search box, a cancel action
 * and a sort action. A search reloads the same web view with a keyword URL built the same way as
 * on the entry page, then stores the keyword. Logged-in history goes to the gateway with no
 * listener; guest history goes to SearchHistoryManager, which needs its init call to have run
 * first. The keyboard is hidden whenever the page is covered or destroyed.
 */
package com.ym.ecpark.xmall.ui.page.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.logic.xmall.bean.ConfigUrl;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.webview.WebViewPage;

import app.network.event.BaseMessageEvent;
import app.stat.config.StatManager;
import com.ym.ecpark.logic.base.AppContext;

import com.ym.ecpark.common.utils.StringUtils;

import java.net.URLEncoder;

import net.neevek.android.lib.paginize.PageActivity;

public class MallWebSearchPage extends WebViewPage {

    private EditText searchInput;

    public MallWebSearchPage(PageActivity pageActivity, int pageId) {
        super(pageActivity, pageId);
        // Back is handled here rather than by WebViewPage: the title bar back goes to
        // onBackClicked and the hardware back key finishes the page.
        getWebView().setJumpSecondPage(true);
        setBackEnabled(false);
        titleHelper.setBackClickListener(v -> onBackClicked());
    }

    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private String buildSearchUrl(String keyword) {
        ConfigUrl configUrl = AppContext.getInstance().getUserManager().getConfigUrl();
        String searchUrl = configUrl != null ? configUrl.getSearchUrl() : null;
        if (StringUtils.isEmpty(searchUrl)) {
            searchUrl = UrlConfig.h5HomeUrl;
            searchUrl += "/wap/item-list.html";
        }
        try {
            searchUrl += "?search_keywords=" + URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchUrl;
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive(searchInput)) {
            imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void onCovered() {
        super.onCovered();
        hideSoftInput(searchInput);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideSoftInput(searchInput);
    }

    /** The cancel and sort actions; onShow sets them again after WebViewPage's page params gave the title bar its own. */
    private void bindSearchActions() {
        titleHelper.setRightTextRes(R.string.cancel);
        titleHelper.setRightVisibility(0);
        // Posts event type 8, which MainSearchPage answers by emptying its input, and then goes
        // back.
        titleHelper.setRightClickListener(v -> {
            BaseMessageEvent cancel = new BaseMessageEvent();
            cancel.setEventType(8);
            postEvent(cancel);
            onBackClicked();
        });
        // Runs the script cached under "sortGoodsSearchResult" in the current web view.
        titleHelper.setExtraClickListener(v -> {
            String sortResult = AppContext.getInstance().getJavascriptManager().getWebCache("sortGoodsSearchResult");
            webView.callJsMethod(sortResult);
        });
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // The field is taken from the title bar, so super.setupViews must build it first.
        searchInput = titleHelper.getSearchInput();
        bindSearchActions();
        titleHelper.setBackVisibility(View.GONE);
        searchInput.setGravity(Gravity.CENTER);
        // Tapping switches the box from a centered display to left-aligned editing with a 20 dp
        // left inset, a visible cursor and focus.
        searchInput.setOnClickListener(v -> {
            searchInput.setPadding(DisplayUtils.dp2px(getContext(), 20), 0, 0, 0);
            searchInput.setCursorVisible(true);
            searchInput.setFocusable(true);
            searchInput.setFocusableInTouchMode(true);
            searchInput.requestFocus();
            searchInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            showKeyboard();
        });
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // Only the Search action triggers a search, but returning true consumes every editor
            // action. An empty field falls back to the hint, if one is set.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String keyword = searchInput.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    CharSequence cs = searchInput.getHint();
                    if (cs != null) {
                        keyword = cs.toString();
                    }
                }

                String searchUrl = buildSearchUrl(keyword);
                getWebView().loadUrl(searchUrl);

                hideSoftInput(v);
                // After a search the box goes back to its centered display state.
                searchInput.setCursorVisible(false);
                searchInput.setGravity(Gravity.CENTER);

                StatManager.getInstance().recordEvent(keyword, "word", "Search", null);
                if (StringUtils.isNotEmpty(keyword)) {
                    if (AppContext.getInstance().getUserManager().isLogin()) {
                        AppContext.getInstance().getGatewayRequest().addSearchHistory2(keyword, null);
                    } else {
                        SearchHistoryManager.getInstance().addHistory(keyword);
                    }
                }
            }
            return true;
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any other key is reported unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onShow() {
        super.onShow();

        // The title is taken from the page's WebViewBean and then hidden in favour of the search
        // box.
        titleHelper.setTitle(webViewBean.getTitle());
        titleHelper.setSearchVisibility(0);
        titleHelper.getSearchInput().setEnabled(true);
        titleHelper.setTitleVisibility(View.GONE);
        bindSearchActions();
    }
}
