/*
 * Base for full pages that build an immersive title bar with a back button in the constructor.
 * View setup is left to subclasses through setupViews, which also runs from the constructor. Back
 * removes the page from the page logic manager and finishes the activity when the page manager's f
 * count is 0.
 */
package com.ym.ecpark.xmall.ui.page.base;

import android.os.Build;
import android.view.ViewGroup;

import com.gyf.immersionbar.ImmersionBar;
import com.ym.ecpark.common.helper.ImmersiveHelper;
import com.ym.ecpark.common.helper.TitleImmersiveHelper;
import com.ym.ecpark.xmall.R;

import com.ym.ecpark.logic.base.AppContext;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.PageManager;
import net.neevek.android.lib.paginize.annotation.InjectView;
import net.neevek.android.lib.paginize.annotation.PageLayout;

@PageLayout(R.layout.base_page)
public abstract class BaseYmPage extends BaseCommonPage {
    @InjectView(R.id.content_container)
    private ViewGroup contentContainer;
    protected TitleImmersiveHelper titleHelper;


    public BaseYmPage(PageActivity activity, int type) {
        super(activity, type);
        // Built before applyImmersiveBar and initTitleBar, which both use it.
        titleHelper = new TitleImmersiveHelper(c0());

        // API 24 and up apply the bar here, and API 23 and below in w0; no version takes both
        // paths.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            applyImmersiveBar();
        }

        initTitleBar();
    }

    public ImmersiveHelper getTitleHelper() {
        return titleHelper;
    }

    private void initTitleBar() {
        titleHelper.setBackClickListener(view -> onBackClicked());
        // setupViews runs inside the constructor, before subclass field initializers have run.
        setupViews();
    }

    protected abstract void setupViews();

    protected void onBackClicked() {
        AppContext.getInstance().getPageLogicManager().removePage(this);
        PageManager pageManager = G0();
        // Without a page manager, the page is still removed from the logic manager but the
        // activity stays open.
        if (pageManager == null) return;
        int count = pageManager.f();
        // Only a count of exactly 0 finishes the activity.
        if (count == 0) {
            activity.finish();
        }
    }


    public String getPageTitle() {
        return null;
    }

    protected void applyImmersiveBar() {

        ImmersionBar immersionBar = ImmersionBar.with(getContext());
        immersionBar.titleBar(titleHelper.getTitleBarView());
          immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }


    @Override
    public void w0() {
        super.w0();
        // Android 7 以下在此处设置沉浸式状态栏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            applyImmersiveBar();
        }
    }
}
