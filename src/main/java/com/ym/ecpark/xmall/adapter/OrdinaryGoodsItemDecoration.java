/*
 * Gives every item in the RecyclerView a 10dp bottom gap, converted to pixels with the parent's
 * context; no other side is set.
 */
package com.ym.ecpark.xmall.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ym.ecpark.common.utils.DisplayUtils;

public class OrdinaryGoodsItemDecoration extends RecyclerView.ItemDecoration {

  @Override
  public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
      @NonNull RecyclerView.State state) {
    outRect.bottom = DisplayUtils.dp2px(parent.getContext(), 10);
  }
}
