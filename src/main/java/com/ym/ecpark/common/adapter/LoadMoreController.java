/*
 * Switches the load-more row between four states by showing at most one of its loading, failure
 * and end child views, found through the helper with ids from the config. A loading flag turns
 * repeated STATUS_LOADING requests into no-ops until another status is set, so the listener is
 * handed this controller once per load. The adapter builds one controller from the first load-more
 * holder and calls setStatus when that row is bound after a user drag; the app reports the outcome
 * through the adapter's setLoadMoreStatus.
 */
package com.ym.ecpark.common.adapter;

import com.ym.ecpark.common.adapter.interfaces.ItemData;
import com.ym.ecpark.common.adapter.interfaces.LoadMoreStatus;
import com.ym.ecpark.common.adapter.interfaces.LoadMoreViewConfig;
import com.ym.ecpark.common.adapter.interfaces.ItemBinder;

public class LoadMoreController implements ItemData {

    /**
     * True from entering STATUS_LOADING until any other status is set.
     */
    private boolean loading = false;
    private LoadMoreViewConfig config;
    private ItemViewHelper helper;
    private ItemBinder loadMoreListener = null;

    public LoadMoreController(LoadMoreViewConfig config, ItemViewHelper helper) {
        this.config = config;
        this.helper = helper;
    }

    private void showEndView(ItemViewHelper helper, boolean show) {
        helper.setVisible(this.config.getEndViewId(), show);

    }

    private void showFailView(ItemViewHelper helper, boolean show) {
        helper.setVisible(this.config.getFailViewId(), show);
        // 点击失败View时重新加载
        helper.setClick(this.config.getFailViewId(), v -> {
            if (loadMoreListener != null) {
                this.setStatus(LoadMoreStatus.STATUS_LOADING);
            }
        });

    }

    private void showLoadingView(ItemViewHelper helper, boolean show) {

        helper.setVisible(this.config.getLoadingViewId(), show);
    }

    public void setStatus(LoadMoreStatus status) {
        // A null status throws here, since switching on a null enum raises NullPointerException.
        switch (status) {
            case STATUS_FAIL:
                this.loading = false;
                this.showLoadingView(helper, false);
                this.showFailView(helper, true);
                this.showEndView(helper, false);
                status = LoadMoreStatus.STATUS_FAIL;
                break;
            case STATUS_LOADING:
                // Example: a drag triggers loading and the listener runs; a second trigger before
                // the app reports FAIL, END or DEFAULT is ignored.
                if (!this.loading) {//如果还未加载
                    this.showLoadingView(helper, true);
                    this.showFailView(helper, false);
                    this.showEndView(helper, false);
                    if (this.loadMoreListener != null) {

                        // The listener receives this controller itself rather than an item.
                        this.loadMoreListener.bind(LoadMoreController.this);
                    }
                    this.loading = true;
                    status = LoadMoreStatus.STATUS_LOADING;
                }

                break;
            case STATUS_END:

                // Clearing the flag is what allows the next STATUS_LOADING to call the listener
                // again.
                this.loading = false;
                this.showLoadingView(helper, false);
                this.showFailView(helper, false);
                this.showEndView(helper, true);
                status = LoadMoreStatus.STATUS_END;
                break;
            case STATUS_DEFAULT:
            default:

                // Any other status hides all three views and resets the flag.
                this.loading = false;
                this.showLoadingView(helper, false);
                this.showFailView(helper, false);
                this.showEndView(helper, false);
                status = LoadMoreStatus.STATUS_DEFAULT;
                break;
        }


    }


    public void setLoadMoreListener(ItemBinder loadMoreListener) {
        this.loadMoreListener = loadMoreListener;

    }


}
