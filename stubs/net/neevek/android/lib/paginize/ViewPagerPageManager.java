// Stand-in for the paginize page framework (net.neevek.android.lib.paginize); no registry serves it.
package net.neevek.android.lib.paginize;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the first {@link ViewPager} in a page's view: reports its scrolling to a
 * {@link ViewPagerPageScrollListener}, keeps its position across saved state, and passes the
 * page's lifecycle on to the inner page at the selected position.
 */
public class ViewPagerPageManager extends b {
    private static final String KEY_CURRENT = "paginize_view_pager_current";

    private final ViewPager mViewPager;
    final List<InnerPage> mPages = new ArrayList<>();

    public ViewPagerPageManager(ViewWrapper page) {
        mViewPager = findViewPager(page.c0());
    }

    private static ViewPager findViewPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findViewPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    InnerPage current() {
        int index = mViewPager != null ? mViewPager.getCurrentItem() : 0;
        return index < mPages.size() ? mPages.get(index) : null;
    }

    /** setOnPageScrollListener. */
    public void a(final ViewPagerPageScrollListener listener) {
        if (mViewPager == null) {
            return;
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.a(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.a(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.b(state);
            }
        });
    }

    /** onResume. */
    public void e() {
        InnerPage page = current();
        if (page != null) {
            page.onResume();
        }
    }

    /** onPause. */
    public void f() {
        InnerPage page = current();
        if (page != null) {
            page.onPause();
        }
    }

    /** onShow. */
    public void d() {
        InnerPage page = current();
        if (page != null) {
            page.onShow();
        }
    }

    /** onHide. */
    public void c() {
        InnerPage page = current();
        if (page != null) {
            page.n0();
        }
    }

    /** onBackPressed. */
    public boolean b() {
        InnerPage page = current();
        return page != null && page.h0();
    }

    /** onActivityResult. */
    public void a(int requestCode, int resultCode, Intent data) {
        InnerPage page = current();
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** onKeyUp. */
    public boolean b(int keyCode, KeyEvent event) {
        InnerPage page = current();
        return page != null && page.p0(keyCode, event);
    }

    /** Restores the pager position saved by {@link #b(Bundle)}. */
    public void a(Bundle savedInstanceState) {
        if (mViewPager != null && savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT)) {
            mViewPager.setCurrentItem(savedInstanceState.getInt(KEY_CURRENT), false);
        }
    }

    /** Saves the pager position. */
    public void b(Bundle outState) {
        if (mViewPager != null && outState != null) {
            outState.putInt(KEY_CURRENT, mViewPager.getCurrentItem());
        }
    }

    /** onDestroy: every inner page. */
    public void g() {
        for (InnerPage page : mPages) {
            page.onDestroy();
        }
    }

    /** Window focus changed: the pager takes focus back when it has none. */
    public void h() {
        if (mViewPager != null && !mViewPager.hasFocus()) {
            mViewPager.requestFocus();
        }
    }

    /** onShown. */
    public void i() {
        InnerPage page = current();
        if (page != null) {
            page.w0();
        }
    }

    /** onHidden. */
    public void j() {
        InnerPage page = current();
        if (page != null) {
            page.m0();
        }
    }
}
