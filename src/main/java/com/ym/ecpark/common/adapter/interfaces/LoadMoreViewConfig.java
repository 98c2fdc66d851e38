/*
 * Describes a load-more footer: the layout resource to inflate and the ids of the child views
 * shown for the loading, failed and end states listed in LoadMoreStatus.
 */
package com.ym.ecpark.common.adapter.interfaces;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

public interface LoadMoreViewConfig {

    /**
     * 布局资源ID
     */
    @LayoutRes
    int getLayoutRes();

    /**
     * 显示加载中的 View
     */
    @IdRes
    int getLoadingViewId();

    /**
     * 显示加载失败的 View
     */
    @IdRes
    int getFailViewId();

    /**
     * 显示没有更多数据的 View
     */
    @IdRes
    int getEndViewId();
}
