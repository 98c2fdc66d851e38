/*
 * Supplies the stock footer layout and the ids of its loading, failed and no-more views to the
 * load-more code; each getter returns one fixed resource id.
 */
package com.ym.ecpark.common.adapter;

import com.ym.ecpark.common.adapter.interfaces.LoadMoreViewProvider;
import com.ym.ecpark.xmall.R;

/**
 * 默认的加载更多的显示
 */
public class DefaultLoadMoreViews implements LoadMoreViewProvider{
    @Override
    public int getLayoutId() {
        return R.layout.adapter_load_more;
    }

    @Override
    public int getLoadingId() {
        return R.id.rl_loading;
    }

    @Override
    public int getFailId() {
        return R.id.rl_load_false;
    }

    @Override
    public int getNoMoreId() {
        return R.id.tv_adapter_no_more_title;
    }
}
