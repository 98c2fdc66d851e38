/*
 * Snaps a RecyclerPGLayoutManager's scroll to page starts. findSnapView and
 * calculateDistanceToFinalSnap settle a drag on the nearest page, while findTargetSnapPosition
 * turns a fling into the first adapter position of its target page; all pixel distances come from
 * the manager's offset through getDistanceToPage.
 */
package com.ym.ecpark.common.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Makes a RecyclerView laid out by RecyclerPGLayoutManager settle on whole pages: a fling moves at
 * most one page in its direction, and a drag settles on the nearer page. Other layout managers are
 * left alone.
 */
public class PagerGridSnapHelper extends SnapHelper {

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] distance = new int[2];
        if (!(layoutManager instanceof RecyclerPGLayoutManager)) {
            return distance;
        }
        RecyclerPGLayoutManager manager = (RecyclerPGLayoutManager) layoutManager;
        // Snaps to the start of the page holding the view, not to the view itself; only one of x
        // and y is set.
        int page = manager.getPageIndex(manager.getPosition(targetView));
        int pixels = manager.getDistanceToPage(page);
        if (manager.canScrollHorizontally()) {
            distance[0] = pixels;
        } else {
            distance[1] = pixels;
        }
        return distance;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof RecyclerPGLayoutManager)) {
            return null;
        }
        RecyclerPGLayoutManager manager = (RecyclerPGLayoutManager) layoutManager;
        int page = manager.getNearestPage();
        // Only attached children are searched, so null means no item of the nearest page is laid
        // out.
        for (int i = 0; i < manager.getChildCount(); i++) {
            View child = manager.getChildAt(i);
            if (child != null && manager.getPageIndex(manager.getPosition(child)) == page) {
                return child;
            }
        }
        return null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerPGLayoutManager)) {
            return RecyclerView.NO_POSITION;
        }
        RecyclerPGLayoutManager manager = (RecyclerPGLayoutManager) layoutManager;
        int pageCount = manager.getPageCount();
        if (pageCount == 0) {
            return RecyclerView.NO_POSITION;
        }
        int velocity = manager.canScrollHorizontally() ? velocityX : velocityY;
        int nearest = manager.getNearestPage();
        // distance to the nearest page start: positive while that page is still ahead
        int distance = manager.getDistanceToPage(nearest);
        int target;
        // Example: pages 1000 px wide, offset 1300, so nearest page 1 and distance -300; a forward
        // fling has passed page 1's start and targets page 2, a backward fling targets page 1.
        if (velocity > 0) {
            target = distance > 0 ? nearest : nearest + 1;
        } else {
            target = distance < 0 ? nearest : nearest - 1;
        }
        // Out-of-range targets clamp to the first or last page, or wrap when infinite: -1 becomes
        // pageCount - 1, pageCount becomes 0.
        if (target < 0 || target >= pageCount) {
            if (!manager.isInfinite()) {
                target = Math.max(0, Math.min(pageCount - 1, target));
            } else {
                target = (target + pageCount) % pageCount;
            }
        }
        // The page's first adapter position: page 2 of 2×4 pages is position 16.
        return target * manager.getPageSize();
    }
}
