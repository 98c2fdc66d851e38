/*
 * Debug menu page. Each of its five buttons maps to one page id, and a click opens that page
 * through the shared page logic manager. The listeners are attached right after super returns,
 * which relies on the injected buttons already being set by then. Each click passes only the page
 * id; no arguments travel with it.
 */
package com.ym.ecpark.xmall.ui.page.debug;

import android.view.View;
import android.widget.Button;

import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;

import com.ym.ecpark.logic.base.AppContext;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

/**
 * Debug entry page (9999): one button per test page, 9993 to 9997.
 */
@InsertPageLayout(parent = R.id.base_content_layout, value = R.layout.debug_page_content)
public class DebugPage extends BaseYmPage implements View.OnClickListener {
    @InjectView(R.id.debug_url_button)
    private Button urlButton;
    @InjectView(R.id.debug_ua_button)
    private Button uaButton;
    @InjectView(R.id.debug_main_button)
    private Button mainButton;
    @InjectView(R.id.debug_stat_button)
    private Button statButton;
    @InjectView(R.id.debug_crypt_button)
    private Button cryptButton;

    public DebugPage(PageActivity activity, int layoutId) {
        super(activity, layoutId);
        // This page is the listener for all five buttons, so onClick tells them apart by view id.
        urlButton.setOnClickListener(this);
        uaButton.setOnClickListener(this);
        mainButton.setOnClickListener(this);
        statButton.setOnClickListener(this);
        cryptButton.setOnClickListener(this);
    }

    @Override
    protected void setupViews() {
        titleHelper.setTitle("调试页");
    }

    @Override
    public void onClick(View view) {
        // Every case that reaches openPage assigns pageId first, so the compiler accepts it as
        // definitely assigned.
        int pageId;
        switch (view.getId()) {
            case R.id.debug_url_button:
                pageId = 9997;
                break;
            case R.id.debug_ua_button:
                pageId = 9995;
                break;
            case R.id.debug_main_button:
                pageId = 9994;
                break;
            case R.id.debug_stat_button:
                pageId = 9993;
                break;
            case R.id.debug_crypt_button:
                pageId = 9996;
                break;
            // A click from any view not listed here opens nothing.
            default:
                return;
        }
        AppContext.getInstance().getPageLogicManager().openPage(pageId);
    }
}
