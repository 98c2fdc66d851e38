/*
 * Content page whose status bar follows its lifecycle calls. n0 ties the title bar with a dark
 * font, while w0 and y0 make the status bar transparent with a font colour from the title helper.
 * Each call starts a new ImmersionBar setup after its super call.
 */
package com.ym.ecpark.xmall.ui.page.base;

import com.gyf.immersionbar.ImmersionBar;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.ViewWrapper;

public abstract class ImmersivePage extends BaseContentPage {
    public ImmersivePage(PageActivity activity, ViewWrapper viewWrapper) {
        super(activity, viewWrapper);
    }

    @Override
    public void n0() {
        super.n0();
        ImmersionBar immersionBar = ImmersionBar.with(getContext());
        immersionBar.titleBar(titleHelper.getTitleBarView());
          immersionBar.statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public void w0() {
        super.w0();
        ImmersionBar immersionBar = ImmersionBar.with(getContext());
        immersionBar.transparentStatusBar();
        // The font colour follows the title helper's isDark flag, and y0 repeats the same setup.
        immersionBar.statusBarDarkFont(titleHelper.isDark());
        immersionBar.init();
    }

    @Override
    public void y0(Object bundle) {
        super.y0(bundle);
        ImmersionBar immersionBar = ImmersionBar.with(getContext());
        immersionBar.transparentStatusBar();
        immersionBar.statusBarDarkFont(titleHelper.isDark());
        immersionBar.init();
    }
}
