// Stand-in for the paginize page framework (net.neevek.android.lib.paginize); no registry serves it.
package net.neevek.android.lib.paginize;

/**
 * Told of the scrolling of the view pager a {@link ViewPagerPageManager} drives.
 */
public interface ViewPagerPageScrollListener {
    /** onPageScrolled. */
    void a(int position, float positionOffset, int positionOffsetPixels);

    /** onPageSelected. */
    void a(int position);

    /** onPageScrollStateChanged. */
    void b(int state);
}
