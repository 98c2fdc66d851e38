// Stand-in for the paginize page framework (net.neevek.android.lib.paginize); no registry serves it.
package net.neevek.android.lib.paginize;

/**
 * A full-screen page on its activity's page stack.
 */
public class Page extends ViewWrapper {
    public Page(PageActivity context) {
        super(context);
    }

    /** getPageManager: the stack of this page's activity. */
    public PageManager G0() {
        return getContext().c();
    }

    /** show: pushes this page on top (or brings it back to the top). */
    public void M0(boolean animated) {
        G0().push(this, animated);
    }

    /** hide: takes this page off the stack; nothing happens when it is not on it. */
    public void J0(boolean animated) {
        G0().remove(this, animated);
    }
}
