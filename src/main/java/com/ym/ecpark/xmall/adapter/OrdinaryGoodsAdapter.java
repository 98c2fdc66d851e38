/*
 * Extends RegionalGoodsAdapter with a pass that walks the goods list row by row. It makes all
 * items in a grid row share their estimated-revenue and event-discount flags, then hands the list
 * to replaceItems.
 */
package com.ym.ecpark.xmall.adapter;

import com.ym.ecpark.logic.xmall.bean.PromoteBannerInfo;

import java.util.ArrayList;
import java.util.List;

public class OrdinaryGoodsAdapter extends RegionalGoodsAdapter {
    public OrdinaryGoodsAdapter(ShowModel showModel) {
        super(showModel);
    }

    /**
     * 一行商品共用一个营销标签，即取本行商品是否存在该营销标签，则每行商品都显示
     */
    public void applyPromoteFlags(List<PromoteBannerInfo.ListBean> data) {
        int mainBrandItemCount = data.size();
        int columns = showModel.getColumns();
        // Scratch list holding one row's items, filled per row and cleared after it.
        List<PromoteBannerInfo.ListBean> recyclerList = new ArrayList<>(columns);
        int i = 0;
        boolean showEstimatedRevenue;
        boolean showEventDiscount;
        while (i < mainBrandItemCount) {
            // Rows are chunks of columns items. The inner loop also stops at the list size for a
            // short last row, and the outer loop advances only when columns is at least 1.
            int end = i + columns;
            showEstimatedRevenue = false;
            showEventDiscount = false;
            for (int j = i; j < end && j < mainBrandItemCount; j++) {
                PromoteBannerInfo.ListBean itemResponse = data.get(j);
                recyclerList.add(itemResponse);
                // The || binds last, so a single-column grid sets both flags for every item;
                // otherwise one item with push money above 0.1 sets the flag for its whole row.
                if (!showEstimatedRevenue && itemResponse.getXmallPushMoney() > 0.1 || columns == 1) {
                    showEstimatedRevenue = true;
                }

                if (!showEventDiscount && itemResponse.getPromotionTags() != null && !itemResponse.getPromotionTags().isEmpty() || columns == 1) {
                    showEventDiscount = true;
                }
            }
            // When neither flag is set, the row's items keep whatever flags they already had.
            if (showEstimatedRevenue || showEventDiscount) {
                for (PromoteBannerInfo.ListBean listBean : recyclerList) {
                    listBean.setShowEstimatedRevenue(showEstimatedRevenue);
                    listBean.setShowEventDiscount(showEventDiscount);
                }
            }
            recyclerList.clear();
            i = end;
        }

        replaceItems(data);
    }
}
