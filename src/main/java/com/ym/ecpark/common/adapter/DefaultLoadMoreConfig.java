package com.ym.ecpark.common.adapter;

import com.ym.ecpark.common.adapter.interfaces.LoadMoreViewConfig;

/**
 * 加载更多View的默认配置
 */
public class DefaultLoadMoreConfig implements LoadMoreViewConfig {


    @Override
    public int getLayoutRes() {
        // The three view ids below must exist in this layout; ids not found are skipped silently.
        return 2131427367;
    }

    @Override
    public int getLoadingViewId() {
        return 2131231218;
    }

    @Override
    public int getEndViewId() {
        return 2131231487;
    }

    @Override
    public int getFailViewId() {
        return 2131231217;
    }
}
