/*
 * Describes one row kind: its layout id and how to fill it.
 */
package com.ym.ecpark.common.adapter;

public abstract class AdapterItem<T> {
	
	protected abstract int getLayoutId();
	
	protected void bind(int position, T data, ViewHelper viewHelper) {
		
	}
}
