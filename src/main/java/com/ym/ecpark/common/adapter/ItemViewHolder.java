/*
 * Holds one row's view, a ViewHelper made for it once per holder, and the AdapterItem that
 * createItemViewHolder tags it with, so binding can tell the footer from content rows.
 */
package com.ym.ecpark.common.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * 视图 Holder
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    private ViewHelper viewHelper;
    private AdapterItem itemType;

    public ItemViewHolder(View itemView) {
        super(itemView);
        viewHelper = new ViewHelper(itemView);
    }

    public void setItemType(AdapterItem itemType) {
        this.itemType = itemType;
    }

    public AdapterItem getItemType() {
        return itemType;
    }

    public ViewHelper getViewHelper() {
        return viewHelper;
    }
}
