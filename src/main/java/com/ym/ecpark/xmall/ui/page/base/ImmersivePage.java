package com.ym.ecpark.xmall.ui.page.base;

import com.gyf.immersionbar.ImmersionBar;

import net.neevek.android.lib.paginize.PageActivity;
import net.neevek.android.lib.paginize.ViewWrapper;

public abstract class ImmersivePage extends BaseContentPage {
    public ImmersivePage(PageActivity activity, ViewWrapper viewWrapper) {
        super(activity, viewWrapper);
    }

    /**
     * n0 applies the same settings as applyImmersiveBar. w0 and y0 run after super and reapply
     * using titleHelper.isDark().
     */
    @Override
    public void n0() {
        super.n0();
        ImmersionBar immersionBar = ImmersionBar.l0(getContext());
        immersionBar.f0(titleHelper.getTitleBarView());
          immersionBar.b0(true);
        immersionBar.C();
    }

    @Override
    public void w0() {
        super.w0();
        ImmersionBar immersionBar = ImmersionBar.l0(getContext());
        immersionBar.i0();
        immersionBar.b0(titleHelper.isDark());
        immersionBar.C();
    }

    @Override
    public void y0(Object bundle) {
        super.y0(bundle);
        ImmersionBar immersionBar = ImmersionBar.l0(getContext());
        immersionBar.i0();
        immersionBar.b0(titleHelper.isDark());
        immersionBar.C();
    }
}
