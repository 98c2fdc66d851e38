/*
 * Page that places the scan-code layout inside the base content container and wires no views, so
 * the layout appears exactly as inflated.
 */
package com.ym.ecpark.xmall.ui.page.login;

import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.base.BaseYmPage;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.annotation.InsertPageLayout;

/**
 * description：扫码
 */

@InsertPageLayout(
        value = R.layout.page_scan_code,
        parent = R.id.llBaseContent
)
public class ScanCodePage extends BaseYmPage {
    public ScanCodePage(PageActivity activity, int pageType) {
        super(activity, pageType);
    }

    @Override
    protected void setupViews() {

    }

}
