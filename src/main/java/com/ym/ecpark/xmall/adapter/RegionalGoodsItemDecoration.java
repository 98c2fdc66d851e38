/*
 * Adds a 10dp gap above every item in the list, converted to pixels for the current screen
 * density; the other sides get no offset.
 */
package com.ym.ecpark.xmall.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ym.ecpark.common.utils.DisplayUtils;

/**
 * 活动专版商品列表间隔区
 */
public class RegionalGoodsItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.top = DisplayUtils.dp2px(parent.getContext(), 10);
    }
}
