/*
 * Caches the child views of one row root by id, so repeated lookups during binding skip
 * findViewById, and offers setters that fetch a view and change it in one call. getView is the
 * lookup path the other methods go through. The text and image setters reach setText(CharSequence)
 * and setImageResource(int) by reflection, so they work on any view class that declares those
 * methods.
 */
package com.ym.ecpark.common.adapter;

import android.app.Activity;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import android.util.SparseArray;
import android.view.View;

public class ViewHelper {
	private SparseArray<View> views;
	private Activity activity = null;
	private View root = null;

	public ViewHelper(View root) {
		super();

		// A null root is rejected here, so lookups have a root to search until release is called.
		if (root == null) {
			throw new NullPointerException("layout is null ");
		}
		this.root = root;
		initCache();
	}

	private void initCache() {
		views = new SparseArray<View>();
	}

	/**
	 * Clears the cache and forgets the root and activity references.
	 */
	public void release() {
		activity = null;
		root = null;
		if (views != null) {
			views.clear();
			views = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	/**
	 * Get a view
	 * 
	 * @param viewId
	 * @return if return is null If no found
	 */
	public <T extends View> T getView(@IdRes int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			if (root != null) {
				view = root.findViewById(viewId);
			} else {
				view = activity.findViewById(viewId);
			}
			// A miss is stored too, but SparseArray hands back null for it, so a missing id is
			// searched again on each call.
			views.put(viewId, view);

		}
		return (T) view;
	}

	/**
	 * 设置view的点击事件
	 * 
	 * @param viewId
	 * @param lister
	 */
	public <T extends View> T findViewWithClick(@IdRes int viewId, View.OnClickListener lister) {
		View view = getView(viewId);
		setClickListener(view, lister);
		return (T) view;
	}
	
	/**
	 * 设置View的点击事件
	 * @param view
	 * @param lister
	 */
	public <T extends View> T setClickListener(T view, View.OnClickListener lister) {
		if (view != null) {
			view.setOnClickListener(lister);
		}
		return (T) view;
	}

	/**
	 * 设置TextView 的text
	 * 
	 * @param viewId
	 * @param text
	 */
	public <T extends View> T setText(@IdRes int viewId, String text) {
		View view = getView(viewId);
		if (view != null) {
			try {
				// Any failure, such as a view without setText(CharSequence), is printed and the
				// view is returned unchanged.
				view.getClass().getMethod("setText", CharSequence.class)
						.invoke(view, text);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (T) view;
	}

	/**
	 * 设置ImageView 的图片
	 * 
	 * @param viewId
	 * @param resid
	 */
	public <T extends View> T setImageResource(@IdRes int viewId, @DrawableRes int resid) {
		View view = getView(viewId);
		if (view != null) {
			try {
				view.getClass().getMethod("setImageResource", int.class)
						.invoke(view, resid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (T) view;
	}

	/**
	 * 设置TextView 的text及点击事件
	 * 
	 * @param viewId
	 * @param text
	 */
	public <T extends View> T setTextWithClick(@IdRes int viewId, String text, View.OnClickListener lister) {
		T tv = setText(viewId, text);
		return setClickListener(tv, lister);
	}

	/**
	 * 设置view是否满足条件的显示
	 * 
	 * @param viewId
	 *            view id
	 * @param visible
	 *            true 显示 , false 隐藏
	 */
	public <T extends View> T setVisible(@IdRes int viewId, boolean visible) {
		View view = getView(viewId);
		// Hiding uses GONE, so the view also gives up its layout space; visibility is written only
		// when it differs.
		int target = visible ? View.VISIBLE : View.GONE;
		if (view.getVisibility() != target) {
			view.setVisibility(target);
		}
		return (T) view;
	}



}
