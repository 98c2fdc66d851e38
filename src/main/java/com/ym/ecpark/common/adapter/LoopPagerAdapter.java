package com.ym.ecpark.common.adapter;

/**
 * Pager adapter for endless paging. With more than one item the pager holds a copy of the last
 * item before the first and a copy of the first after the last: 3 items give 5 positions, shown
 * as items 2, 0, 1, 2, 0. LooperPagerHelper jumps from a copy to the inner page it stands for.
 */
public abstract class LoopPagerAdapter<T> extends BasePagerAdapter<T> {

    public int getRealCount() {
        return items.size();
    }

    @Override
    public int getCount() {
        int realCount = getRealCount();
        return realCount > 1 ? realCount + 2 : realCount;
    }

    /**
     * Maps a pager position to an index in items: 0 maps to the last item, getCount() - 1 to the
     * first, and any inner position p to p - 1.
     */
    @Override
    public int getRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount <= 1) {
            return position;
        }
        return ((position - 1) % realCount + realCount) % realCount;
    }
}
