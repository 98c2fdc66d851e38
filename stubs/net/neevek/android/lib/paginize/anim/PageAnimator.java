// Stand-in for the paginize page framework (net.neevek.android.lib.paginize); no registry serves it.
package net.neevek.android.lib.paginize.anim;

import android.view.View;

/**
 * Animates the views of two pages when one is pushed over or popped off the other. Either view
 * may be null (no page below). Each call starts the animations and returns how long they run, in
 * milliseconds; the page manager finishes the change after that time.
 */
public interface PageAnimator {
    int onPushPageAnimation(View oldPageView, View newPageView);

    int onPopPageAnimation(View oldPageView, View newPageView);
}
