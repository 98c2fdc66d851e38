/*
 * Gives the load-more row an ItemBinder whose layout comes from the config; the adapter never
 * calls its bind.
 */
package com.ym.ecpark.common.adapter;

import com.ym.ecpark.common.adapter.interfaces.LoadMoreViewConfig;

public class LoadMoreItemType extends ItemBinder {
    private LoadMoreViewConfig config;

    public LoadMoreItemType(LoadMoreViewConfig config) {
        this.config = config;
    }

    @Override
    protected int getLayoutId() {

        return this.config.getLayoutRes();
    }

}
