/*
 * Supplies the built-in load-more layout and the ids of its loading, no-more and failure child
 * views, which LoadMoreController shows or hides by status.
 */
package com.ym.ecpark.common.adapter;

import com.ym.ecpark.common.adapter.interfaces.LoadMoreViewConfig;
import com.ym.ecpark.xmall.R;

/**
 * 加载更多View的默认配置
 */
public class DefaultLoadMoreConfig implements LoadMoreViewConfig {


    @Override
    public int getLayoutRes() {
        return R.layout.adapter_load_more;
    }

    @Override
    public int getLoadingViewId() {
        return R.id.rl_loading;
    }

    @Override
    public int getEndViewId() {
        return R.id.tv_adapter_no_more_title;
    }

    @Override
    public int getFailViewId() {
        return R.id.rl_load_false;
    }
}
