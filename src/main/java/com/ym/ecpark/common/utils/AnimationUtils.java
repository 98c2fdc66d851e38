package com.ym.ecpark.common.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

/**
 * View animations used across the app: the spinning progress image, the scale-out of a dismissed
 * ad and the fade of the skeleton view.
 */
public class AnimationUtils {

    public enum AnimationState {
        STATE_SHOW,
        STATE_HIDDEN
    }

    /**
     * Shows the view and spins it around its centre, one turn per duration, until hideView.
     */
    public static void startRotateAnimation(View view, long duration) {
        if (view == null) {
            return;
        }
        RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(duration);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        view.setVisibility(View.VISIBLE);
        view.startAnimation(rotate);
    }

    /**
     * Stops any animation on the view and hides it (GONE).
     */
    public static void hideView(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }

    /**
     * Shrinks the view to nothing around its centre over duration ms; the view keeps the end state
     * until the listener (may be null) or a rebind resets it.
     */
    public static void startScaleAnimation(View view, long duration, Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        ScaleAnimation scale = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(duration);
        scale.setFillAfter(true);
        scale.setAnimationListener(listener);
        view.startAnimation(scale);
    }

    /**
     * Fades the view in (STATE_SHOW) or out (STATE_HIDDEN) over duration ms. Visibility is not
     * changed here; the listener (may be null) does that at the end.
     */
    public static void startAlphaAnimation(View view, AnimationState state, long duration, Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        AlphaAnimation alpha = state == AnimationState.STATE_SHOW
                ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        alpha.setDuration(duration);
        alpha.setFillAfter(true);
        alpha.setAnimationListener(listener);
        view.startAnimation(alpha);
    }
}
