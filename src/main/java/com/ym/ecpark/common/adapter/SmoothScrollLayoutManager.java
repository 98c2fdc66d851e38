/*
 * Lays rows out like LinearLayoutManager but makes smoothScrollToPosition use a scroller whose
 * speed is fixed per inch of screen rather than the library default.
 */
package com.ym.ecpark.common.adapter;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;

public class SmoothScrollLayoutManager extends LinearLayoutManager {



	public SmoothScrollLayoutManager(Context context) {
		super(context);
	}

	private static final float SPEED = 40f;

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
			// The result is milliseconds per pixel: at 480 dpi it is 40 / 480 ≈ 0.083 ms, so 1200
			// px take about 100 ms; a larger SPEED makes the scroll slower.
			@Override
			protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
				//设置平滑滚动速度
				return SPEED / ((float)displayMetrics.densityDpi);
			}
		};

		smoothScroller.setTargetPosition(position);
		startSmoothScroll(smoothScroller);
	}
}
