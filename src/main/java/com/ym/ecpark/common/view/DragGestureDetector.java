/*
 * Turns raw touch events into drag callbacks by following the centroid (mean position) of all
 * pointers. ACTION_DOWN stores a copy of the event as the baseline, and a later MOVE asks the
 * listener through onDragStart whether to begin, setting inProgress. Each MOVE during a drag
 * recomputes the delta against that baseline, then offers it to onDragMove. UP or CANCEL calls
 * onDragEnd and resets.
 */
package com.ym.ecpark.common.view;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Detector for drag gestures.
 */
public class DragGestureDetector extends BaseGestureDetector {
	private DragListener listener;
	private PointF scratch = new PointF();
	private PointF delta = new PointF();
	/**
	 * Centroids are rebuilt on every delta computation and are not read anywhere else in this
	 * class.
	 */
	private PointF previousCentroid;
	private PointF currentCentroid;

	public DragGestureDetector(Context context, DragListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onGestureUpdate(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE:
				// The delta must be recomputed before the listener reads getDeltaX and getDeltaY
				// inside onDragMove.
				onGestureEnd(event);
				// The baseline advances only when the listener returns true, so unconsumed
				// movement adds up: moves of 3 and then 4 pixels, with the first one refused,
				// report 7 on the second call.
				if (listener.onDragMove(this)) {
					// The old copy was made by MotionEvent.obtain, so it is recycled before the
					// new one replaces it.
					previousEvent.recycle();
					previousEvent = MotionEvent.obtain(event);
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				listener.onDragEnd(this);
				reset();
				break;
		}
	}

	@Override
	protected void onGestureBegin(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				reset();
				previousEvent = MotionEvent.obtain(event);
				// Computing the delta here starts the gesture with a zero delta, because the
				// baseline is this same event.
				onGestureEnd(event);
				break;

			case MotionEvent.ACTION_MOVE:
				inProgress = listener.onDragStart(this);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onGestureEnd(MotionEvent event) {
		MotionEvent prevEvent = previousEvent;

		previousCentroid = centroid(prevEvent);
		currentCentroid = centroid(event);

		// A finger going down or up moves the centroid without any drag, so a change in pointer
		// count reports a delta of zero for that event.
		boolean pointerChanged = (prevEvent.getPointerCount() != event.getPointerCount());
		delta.x = pointerChanged ? 0.0f : currentCentroid.x - previousCentroid.x;
		delta.y = pointerChanged ? 0.0f : currentCentroid.y - previousCentroid.y;
	}

	/**
	 * For pointers at (0,0) and (10,20), the sums are 10 and 20, and dividing by the count of 2
	 * gives (5,10).
	 */
	private PointF centroid(MotionEvent event) {
		float x = 0.0f;
		float y = 0.0f;
		final int pointerCount = event.getPointerCount();
		for (int index = 0; index < pointerCount; ++index) {
			x += event.getX(index);
			y += event.getY(index);
		}
		x /= pointerCount;
		y /= pointerCount;
		return new PointF(x, y);
	}

	public float getDeltaX() {
		return delta.x;
	}

	public float getDeltaY() {
		return delta.y;
	}

	public interface DragListener {
		boolean onDragStart(DragGestureDetector detector);

		void onDragEnd(DragGestureDetector detector);

		boolean onDragMove(DragGestureDetector detector);
	}

	/**
	 * The defaults accept every drag start but never advance the baseline, so deltas keep growing
	 * from the starting event.
	 */
	public static class DragListenerAdapter implements DragListener {
		@Override
		public boolean onDragStart(DragGestureDetector detector) {
			return true;
		}

		@Override
		public void onDragEnd(DragGestureDetector detector) {
		}

		@Override
		public boolean onDragMove(DragGestureDetector detector) {
			return false;
		}
	}
}
