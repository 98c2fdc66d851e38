/*
 * Keeps an IndicatorView in step with a ViewPager. Once attach registers this object as the
 * pager's page-change listener, every selected page index is passed to the indicator as its
 * current index.
 */
package com.ym.ecpark.common.helper;

import androidx.viewpager.widget.ViewPager;

import com.ym.ecpark.common.adapter.BasePagerAdapter;
import com.ym.ecpark.common.view.IndicatorView;

/**
 * 联动的 viewpager 和 indicator
 */
public class LinkagePagerHelper implements ViewPager.OnPageChangeListener {

    protected ViewPager pager;
    protected IndicatorView indicator;

    public LinkagePagerHelper(ViewPager pager, BasePagerAdapter adapter, IndicatorView indicator) {
        this.pager = pager;
        this.indicator = indicator;

    }

    /**
     * The constructor does not register anything with the pager, so the indicator stays in step
     * only after this call.
     */
    public void attach(){
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        indicator.setCurrentIndex(position);
    }
}
