/*
 * Shows the search entry page: a keyword box plus up to three rows of past-search tags that start
 * a search when tapped. Logged-in users get their history from the gateway and have searches saved
 * there. Guests use SearchHistoryManager, drawn only after the first row has been laid out. Each
 * search builds a result URL, opens it in a web page with the keyword as title, records a stat
 * event and stores a non-empty keyword. remainingWidth and rowIndex together track where the next
 * tag goes, and clearHistoryTags resets both before each redraw.
 */
package com.ym.ecpark.xmall.ui.page.search;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.DialogBuilder;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.logic.xmall.listener.SearchHistoryListener;
import com.ym.ecpark.logic.xmall.bean.ConfigUrl;
import com.ym.ecpark.logic.xmall.bean.IconBean;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseCommonPage;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import app.stat.config.StatManager;
import com.ym.ecpark.logic.base.AppContext;

import app.network.event.BaseMessageEvent;

import com.ym.ecpark.common.utils.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.PageLayout;

@PageLayout(R.layout.search_main_page)
public class MainSearchPage extends BaseCommonPage implements SearchHistoryListener {

    @InjectView(R.id.title_bar)
    private View titleBar;

    @InjectView(R.id.search_button)
    private TextView searchButton;

    @InjectView(R.id.search_input)
    private EditText searchInput;

    @InjectView(R.id.btn_back)
    private View backButton;

    @InjectView(R.id.btn_input_clear)
    private View clearButton;

    @InjectView(R.id.iv_clear_history_button)
    private View deleteHistoryButton;

    @InjectView(R.id.ll_history_one)
    private LinearLayout historyRowOne;

    @InjectView(R.id.ll_history_three)
    private LinearLayout historyRowTwo;

    @InjectView(R.id.ll_history_two)
    private LinearLayout historyRowThree;

    /**
     * Created on the first showSearchHistory call with default text settings, and used only to
     * measure tag text.
     */
    private Paint paint = null;

    /**
     * Pixels still free in the row that takes the next tag. The first showSearchHistory call and
     * every clearHistoryTags call replace it with row one's measured width.
     */
    private int remainingWidth = 930;

    /**
     * Row (1 to 3) that receives the next tag; a value of 4 means every row is full and no more
     * tags are added.
     */
    private int rowIndex = 1;

    /**
     * Guest history kept so the layout callback can draw it once row widths are known.
     */
    private List<String> historyList = null;

    public MainSearchPage(PageActivity pageActivity, int pageId) {
        super(pageActivity, pageId);
        setupViews();
        loadHistory();
    }

    /**
     * Focus has to be enabled again first, because hideSoftInput leaves the field unfocusable.
     */
    private void showKeyboard() {
        setInputFocus(true);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!imm.isActive(searchInput)) {
            imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
        }
    }

    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        setInputFocus(false);
    }

    /**
     * Places one tag in the current row, moving on to the next row when the tag plus a 50 dp
     * margin no longer fits. Example: if dp2px maps 62 to 186 and 50 to 150, text measuring 40
     * gets width 186. With 500 left, 500 > 336, so it stays and 314 remains. An equal tag then
     * gives 314 <= 336 and goes to row 2.
     */
    private void addHistoryTag(String history) {
        View view = View.inflate(getContext(), R.layout.search_history_tag_item, null);
        TextView textView = view.findViewById(R.id.word_tv);
        textView.setTag(history);
        textView.setOnClickListener(v -> {
            String keyword = (String) v.getTag();
            doSearch(keyword);
        });
        float tvWidth;
        // Keywords longer than 10 characters show their first 10 characters plus "...", and the
        // width is measured on that shortened text.
        if (history.length() > 10) {
            String subHistory = history.substring(0, 10) + "...";
            tvWidth = paint.measureText(subHistory);
            textView.setText(subHistory);
        } else {
            tvWidth = paint.measureText(history);
            textView.setText(history);
        }
        tvWidth = DisplayUtils.dp2px(getContext(), tvWidth + 22);
        if (remainingWidth <= tvWidth + DisplayUtils.dp2px(getContext(), 50)) {
            rowIndex += 1;
            // Once past the third row the tag is dropped; showSearchHistory sees rowIndex 4 and
            // stops its loop.
            if (rowIndex > 3) {
                return;
            }

            // A new row starts with that row's full width, so the tag is added there even if it is
            // wider than the row.
            switch (rowIndex) {
                case 2:
                    remainingWidth = historyRowTwo.getWidth();
                    break;
                case 3:
                    remainingWidth = historyRowThree.getWidth();
                    break;
                default:
                    break;
            }
        }

        // This cast requires word_tv's parent in search_history_tag_item to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
        params.width = (int) (tvWidth);
        params.height = DisplayUtils.dp2px(textView.getContext(), 25);

        switch (rowIndex) {
            case 1:
                historyRowOne.addView(view);
                break;
            case 2:
                historyRowTwo.addView(view);
                break;
            case 3:
                historyRowThree.addView(view);
                break;
            default:
                break;
        }
        // Subtracted after adding, so the next tag's fit test sees only what this row has left.
        remainingWidth = (int) (remainingWidth - tvWidth);
    }

    /**
     * Uses the configured search URL when it is present, else the H5 home URL plus the item list
     * path. If encoding throws, the URL is returned without the query.
     */
    private String buildSearchUrl(String keyword) {
        ConfigUrl configUrl = AppContext.getInstance().getUserManager().getConfigUrl();
        String searchUrl = configUrl != null ? configUrl.getSearchUrl() : null;
        if (StringUtils.isEmpty(searchUrl)) {
            searchUrl = UrlConfig.h5HomeUrl;
            searchUrl += "/wap/item-list.html";
        }
        try {
            // For example, "red shoe" is encoded as "red+shoe".
            searchUrl += "?search_keywords=" + URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchUrl;
    }


    /**
     * init reloads the stored guest list every time, so this also picks up keywords added from the
     * web search page.
     */
    private void loadHistory() {
        SearchHistoryManager.getInstance().init(getContext());
        if (AppContext.getInstance().getUserManager().isLogin()) {
            AppContext.getInstance().getGatewayRequest().loadSearchHistory(this);
        } else {
            historyList = SearchHistoryManager.getInstance().getHistory();
            // Drawing waits for the first layout pass because the rows report width 0 before then.
            // The listener removes itself so it runs only once.
            historyRowOne.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Below Jelly Bean only the older, deprecated method name exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        historyRowOne.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        historyRowOne.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    showSearchHistory(historyList, true);
                }
            });
        }
    }

    /**
     * Also resets the row cursor to row one at its current width, ready for a full redraw.
     */
    private void clearHistoryTags() {
        historyRowOne.removeAllViews();
        historyRowTwo.removeAllViews();
        historyRowThree.removeAllViews();
        remainingWidth = historyRowOne.getWidth();
        rowIndex = 1;
    }

    /**
     * An empty keyword still opens the results page, but it is not stored.
     */
    private void doSearch(String keyword) {
        hideSoftInput(searchInput);
        String searchUrl = buildSearchUrl(keyword);

        Bundle bundle = new Bundle();
        WebViewBean webViewBean = new WebViewBean();
        webViewBean.setUrl(searchUrl);
        webViewBean.setTitle(keyword);
        bundle.putSerializable("webview_bean", webViewBean);
        // The result page reads the WebViewBean from the "webview_bean" key.
        AppContext.getInstance().getPageLogicManager().openPageWithArgs(1022, bundle);

        StatManager.getInstance().recordEvent(keyword, "word", "Search", null);

        // Logged-in history goes to the gateway with this page as listener; guest history goes to
        // local storage.
        if (StringUtils.isNotEmpty(keyword)) {
            if (AppContext.getInstance().getUserManager().isLogin()) {
                AppContext.getInstance().getGatewayRequest().addSearchHistory2(keyword, this);
            } else {
                SearchHistoryManager.getInstance().addHistory(keyword);
            }
        }
    }

    /**
     * Turning focusability off, not just clearing focus, stops the field from taking focus again
     * until showKeyboard enables it.
     */
    private void setInputFocus(boolean focus) {
        if (focus) {
            searchInput.setFocusable(true);
            searchInput.setFocusableInTouchMode(true);
            searchInput.requestFocus();
        } else {
            searchInput.setFocusable(false);
            searchInput.setFocusableInTouchMode(false);
            searchInput.clearFocus();
        }
    }

    @Override
    public void onSearchAdded() {
    }

    /**
     * Callback after the gateway clears logged-in history.
     */
    @Override
    public void onSearchCleared() {
        clearHistoryTags();
    }

    /**
     * Callback for the gateway history and also the guest path. When success is true a reversed
     * copy is drawn, so the newest entry (stored last) comes first; the caller's list is left
     * unchanged.
     */
    @Override
    public void showSearchHistory(List<String> history, boolean success) {
        if (paint == null) {
            paint = new Paint();
            remainingWidth = historyRowOne.getWidth();
        }
        clearHistoryTags();
        if (success) {
            List<String> newHistory = new ArrayList<>(history);
            Collections.reverse(newHistory);
            history = newHistory;
        }
        // Stops after the first tag that overflows the third row.
        for (String his : history) {
            addHistoryTag(his);
            if (rowIndex > 3) {
                break;
            }
        }
    }

    @Override
    public void onSearchError(int status, String errMsg) {
    }

    /**
     * Event type 8 is the one MallWebSearchPage posts when its cancel action is tapped.
     */
    @Override
    public void handleMainEvent(BaseMessageEvent event) {
        if (event.getEventType() == 8) {
            searchInput.setText(null);
        }
    }

    protected void setupViews() {
        ImmersionBar immersionBar = ImmersionBar.with(getContext());
        immersionBar.titleBar(titleBar);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();

        backButton.setOnClickListener((v) -> finish());
        clearButton.setOnClickListener((v) -> searchInput.setText(null));
        // This button only hides the keyboard and removes the page through the page manager.
        searchButton.setOnClickListener(v -> {
            hideSoftInput(searchInput);
            AppContext.getInstance().getPageLogicManager().removePage(this);
        });

        backButton.setOnClickListener(v -> finish());
        // Deletion runs from the dialog's negative ("删除") button. Logged-in users clear on the
        // gateway and the tags clear in onSearchCleared; guests clear storage and tags at once.
        deleteHistoryButton.setOnClickListener((v) -> {
            DialogBuilder builder = new DialogBuilder(getContext());
            builder.setTitle("温馨提示");
            builder.setMessage("确定要删除全部历史记录？");
            builder.setPositiveText("我再想想");
            builder.setNegativeText("删除");
            builder.setNegativeListener(v1 -> {
                if (AppContext.getInstance().getUserManager().isLogin()) {
                    AppContext.getInstance().getGatewayRequest().clearSearchHistory2(MainSearchPage.this);
                } else {
                    SearchHistoryManager.getInstance().clearHistory();
                    clearHistoryTags();
                }
                DialogUtils2.dismissSafely(builder.getDialog());
            });
            DialogUtils2.showFullDialog(getContext(), builder);
        });

        // Tapping the field forces the keyboard open only when no input method is active.
        searchInput.setOnClickListener(v -> {
            // 打开键盘
            InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!inputManager.isActive()) {
                inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        });

        // Search, Done and Next all search, and an empty field searches for the hint word.
        // Returning false keeps the editor's default handling.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                String keyword = searchInput.getText().toString();
                doSearch(TextUtils.isEmpty(keyword) ? searchInput.getHint().toString() : keyword);
            }
            return false;
        });
        // Posted so the keyboard request runs after construction has finished.
        handler.post(this::showKeyboard);

        // The hint is the recommended word, which also becomes the query for an empty search.
        IconBean iconBean = AppContext.getInstance().getUserManager().getIcon();
        if (iconBean != null) {
            searchInput.setHint(iconBean.getRecommend_word());
        }
    }

    /**
     * Shows the keyboard again after the superclass handling.
     */
    @Override
    public void y0(Object result) {
        super.y0(result);
        handler.post(this::showKeyboard);
    }

    /**
     * Reloads history so searches added elsewhere appear.
     */
    @Override
    public void z0(Object args) {
        super.z0(args);
        loadHistory();
    }
}
