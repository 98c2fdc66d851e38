/*
 * Row kind for the load-more footer: its layout comes from the provider, and its bind does
 * nothing.
 */
package com.ym.ecpark.common.adapter;

import com.ym.ecpark.common.adapter.interfaces.LoadMoreViewProvider;

public class LoadMoreItem extends AdapterItem {

	private LoadMoreViewProvider viewProvider;
	
	public LoadMoreItem(LoadMoreViewProvider viewProvider) {
		this.viewProvider = viewProvider;
	}
	
	@Override
	protected int getLayoutId() {
		return viewProvider.getLayoutId();
	}

}
