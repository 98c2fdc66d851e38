// Stand-in for the paginize page framework (net.neevek.android.lib.paginize); no registry serves it.
package net.neevek.android.lib.paginize;

/**
 * A page shown inside a container view of another page (see PageContainer in the app). It gets
 * the lifecycle calls its container page passes on.
 */
public class InnerPage extends ViewWrapper {
    public InnerPage(ViewWrapper outer) {
        super(outer.getContext());
    }
}
