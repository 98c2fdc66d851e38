package com.ym.ecpark.common.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of items: subclasses create a page view for an item and bind the item
 * to it. Every notifyDataSetChanged rebuilds all pages (getItemPosition is POSITION_NONE), so
 * bindView sees the current count and positions.
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {

    protected List<T> items = new ArrayList<>();

    /**
     * Fraction of the pager width each page takes; 1 is a full page.
     */
    protected float pageWidth = 1f;

    protected abstract View createView(ViewGroup container, T item, int position);

    protected abstract void bindView(View view, T item, int position);

    /**
     * Copies the list into the adapter's own list and rebuilds the pages. Null clears it.
     */
    public void setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void setPageWidth(float pageWidth) {
        this.pageWidth = pageWidth;
    }

    /**
     * The index in items shown at a pager position. The same here; LoopPagerAdapter maps its end
     * copies.
     */
    public int getRealPosition(int position) {
        return position;
    }

    @Override
    public float getPageWidth(int position) {
        return pageWidth;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int index = getRealPosition(position);
        T item = items.get(index);
        View view = createView(container, item, index);
        bindView(view, item, index);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
