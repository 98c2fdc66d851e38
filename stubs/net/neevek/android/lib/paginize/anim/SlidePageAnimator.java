// Stand-in for the paginize page framework (net.neevek.android.lib.paginize); no registry serves it.
package net.neevek.android.lib.paginize.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * A pushed page slides in from the right while the covered page moves a little to the left; a
 * popped page slides out to the right while the page below comes back.
 */
public class SlidePageAnimator implements PageAnimator {
    private static final int DURATION = 250;
    private static final float BEHIND_SHIFT = -0.3f;

    @Override
    public int onPushPageAnimation(View oldPageView, View newPageView) {
        slide(newPageView, 1f, 0f);
        slide(oldPageView, 0f, BEHIND_SHIFT);
        return DURATION;
    }

    @Override
    public int onPopPageAnimation(View oldPageView, View newPageView) {
        slide(oldPageView, 0f, 1f);
        slide(newPageView, BEHIND_SHIFT, 0f);
        return DURATION;
    }

    private static void slide(View view, float fromX, float toX) {
        if (view == null) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION);
        animation.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(animation);
    }
}
