package com.ym.ecpark.common.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerHolder
 */
public class SupperRecyclerHolder extends RecyclerView.ViewHolder {
	private ItemViewHelper helper;
	/*当前ViewHolder 绑定的RecyclerView ItemType*/
	private ItemBinder itemType;

	public SupperRecyclerHolder(View itemView) {
		super(itemView);


		// Each holder has its own helper, so cached view lookups are scoped to this item view.
		this.helper = new ItemViewHelper(itemView);
	}

	/**
	 * 获取当前 ViewHolder 对应的ItemViewHelper
	 *
	 * @return
	 */
	public ItemViewHelper getHelper() {
		return helper;
	}

	/**
	 * 获取RecyclerView Item的Type
	 *
	 * @return
	 */
	public ItemBinder getItemType() {
		// Null for placeholder holders created without an ItemBinder.
		return itemType;
	}

	/**
	 * 设置RecyclerView Item的Type
	 *
	 * @param itemType
	 */
	public void setItemType(ItemBinder itemType) {
		this.itemType = itemType;
	}

}
