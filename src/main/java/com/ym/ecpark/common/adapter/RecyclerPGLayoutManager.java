/*
 * Lays items out as a pager grid scrolled by one offset along the orientation: item p lies on page
 * p / (rows × columns), in cell p % pageSize counted row by row. Scrolling only changes the
 * offset, clamped to 0..(pageCount - 1) × page extent, and refills the pages that touch the
 * visible area, recycling every other view each time. PagerGridSnapHelper reads getNearestPage and
 * getDistanceToPage to choose where a scroll ends, and the page listener fires when scrolling goes
 * idle or scrollToPosition jumps.
 */
package com.ym.ecpark.common.adapter;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pager grid: items fill pages of rows × columns cells, and the pages follow one another along the
 * orientation (RecyclerView.HORIZONTAL or RecyclerView.VERTICAL). A page is as large as the
 * RecyclerView; with wrap_content height it is rows times the height of the first item. Use it
 * with PagerGridSnapHelper so a scroll always settles on a whole page.
 */
public class RecyclerPGLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    private final int rows;
    private final int columns;
    private final int orientation;
    /**
     * When true, flinging past the last page snaps back to the first, and before the first to the
     * last.
     */
    private boolean infinite = true;
    private OnPageSelectedListener pageSelectedListener;

    /**
     * Scroll distance from the start of the first page, in pixels along the orientation.
     */
    private int offset = 0;
    /**
     * Starts at 0, so page 0 is never reported until another page has been.
     */
    private int selectedPage = 0;

    public RecyclerPGLayoutManager(int rows, int columns, int orientation) {
        // Rows and columns are at least 1, so the page size never divides by zero.
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
        this.orientation = orientation;
    }

    public void setInfinite(boolean infinite) {
        this.infinite = infinite;
    }

    public boolean isInfinite() {
        return infinite;
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    public int getPageSize() {
        return rows * columns;
    }

    public int getPageCount() {
        int count = getItemCount();
        // Ceiling division: 10 items on 2×3 pages give (10 + 5) / 6 = 2 pages, the last one partly
        // filled.
        return (count + getPageSize() - 1) / getPageSize();
    }

    public int getPageIndex(int position) {
        return position / getPageSize();
    }

    /**
     * The page that is the larger part on screen.
     */
    public int getNearestPage() {
        int extent = getPageExtent();
        if (extent <= 0) {
            return 0;
        }
        // Rounds to the closer page start: with a 1000 px extent, offset 1499 gives page 1 and
        // 1500 gives page 2.
        return Math.round((float) offset / extent);
    }

    /**
     * Pixels from the current scroll position to the start of page; positive when page lies
     * ahead.
     */
    public int getDistanceToPage(int page) {
        // Example: extent 1000, offset 1300; page 2 is 700 ahead and page 1 is -300, already
        // passed.
        return page * getPageExtent() - offset;
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getPageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getPageExtent() {
        return orientation == RecyclerView.HORIZONTAL ? getPageWidth() : getPageHeight();
    }

    private int getMaxOffset() {
        // With 3 pages of 1000 px the offset stops at 2000; with no items it stays 0.
        return Math.max(0, (getPageCount() - 1) * getPageExtent());
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Width comes from the spec. An exact height is kept; otherwise the height is rows times the
     * first item's height at the cell width (limited by an AT_MOST spec).
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        if (heightMode != View.MeasureSpec.EXACTLY) {
            int wanted = getPaddingTop() + getPaddingBottom();
            if (state.getItemCount() > 0) {
                int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / columns;
                // The view taken for measuring is handed back through recycleView so layout can
                // reuse it.
                View child = recycler.getViewForPosition(0);
                Rect insets = new Rect();
                calculateItemDecorationsForChild(child, insets);
                child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth - insets.left - insets.right), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                wanted += rows * (child.getMeasuredHeight() + insets.top + insets.bottom);
                recycler.recycleView(child);
            }
            // An AT_MOST spec caps the wanted height; an UNSPECIFIED spec takes it as is.
            height = heightMode == View.MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            // With no items every view is recycled and the scroll restarts at the first page.
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        // Pre-layout passes leave the attached views as they are.
        if (state.isPreLayout()) {
            return;
        }
        // Clamps after the item count shrinks, so the offset never points past the last page.
        offset = Math.min(offset, getMaxOffset());
        fill(recycler);
    }

    /**
     * Lays out the items of the pages that touch the visible area.
     */
    private void fill(RecyclerView.Recycler recycler) {
        // Every pass detaches all views and re-adds only those it places, so views not placed stay
        // in scrap.
        detachAndScrapAttachedViews(recycler);
        int extent = getPageExtent();
        if (extent <= 0) {
            return;
        }
        // Integer division: leftover pixels of the page stay empty at the right or bottom edge.
        int cellWidth = getPageWidth() / columns;
        int cellHeight = getPageHeight() / rows;
        int firstPage = offset / extent;
        // Example: extent 1000, offset 1300 gives pages 1 and 2; at offset 1000 only page 1.
        int lastPage = Math.min(getPageCount() - 1, (offset + extent - 1) / extent);
        int itemCount = getItemCount();
        Rect insets = new Rect();
        for (int page = firstPage; page <= lastPage; page++) {
            // Negative for a page partly scrolled off the start.
            int pageStart = page * extent - offset;
            for (int i = 0; i < getPageSize(); i++) {
                int position = page * getPageSize() + i;
                // Stops at the end of a partly filled last page.
                if (position >= itemCount) {
                    break;
                }
                // With 4 columns, cell i = 5 lands in column 1 of row 1.
                int left = getPaddingLeft() + (i % columns) * cellWidth;
                int top = getPaddingTop() + (i / columns) * cellHeight;
                if (orientation == RecyclerView.HORIZONTAL) {
                    left += pageStart;
                } else {
                    top += pageStart;
                }
                View child = recycler.getViewForPosition(position);
                addView(child);
                calculateItemDecorationsForChild(child, insets);
                // Measured exactly to the cell less its decoration insets, while layoutDecorated
                // places the decorated bounds over the whole cell.
                child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, cellWidth - insets.left - insets.right), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, cellHeight - insets.top - insets.bottom), View.MeasureSpec.EXACTLY));
                layoutDecorated(child, left, top, left + cellWidth, top + cellHeight);
            }
        }
        // scrap views not laid out again are recycled
        for (RecyclerView.ViewHolder holder : new java.util.ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == RecyclerView.HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == RecyclerView.VERTICAL;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        // The move stops at either end, and only the part applied is returned: offset 1900, max
        // 2000 and delta 300 consume 100.
        int target = Math.max(0, Math.min(getMaxOffset(), offset + delta));
        int consumed = target - offset;
        if (consumed != 0) {
            offset = target;
            fill(recycler);
        }
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        // Jumps to the start of the item's page, clamped to the last page; requestLayout then
        // refills from the new offset.
        offset = Math.min(getMaxOffset(), getPageIndex(position) * getPageExtent());
        requestLayout();
        notifyPageSelected(getPageIndex(position));
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        androidx.recyclerview.widget.LinearSmoothScroller scroller = new androidx.recyclerview.widget.LinearSmoothScroller(recyclerView.getContext());
        // Scrolls toward the page's first item; the scroller asks computeScrollVectorForPosition
        // for a direction until that item is laid out.
        scroller.setTargetPosition(getPageIndex(position) * getPageSize());
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int distance = getDistanceToPage(getPageIndex(targetPosition));
        // Only the sign is used: a unit vector toward the page, or zero once its start is reached.
        float direction = Integer.signum(distance);
        return orientation == RecyclerView.HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // Reports the page the scroll settled on; a snapped scroll rests exactly on a page
            // start.
            notifyPageSelected(getNearestPage());
        }
    }

    private void notifyPageSelected(int page) {
        // Only a change of page reaches the listener.
        if (page == selectedPage) {
            return;
        }
        selectedPage = page;
        if (pageSelectedListener != null) {
            pageSelectedListener.onPageSelected(page);
        }
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }
}
