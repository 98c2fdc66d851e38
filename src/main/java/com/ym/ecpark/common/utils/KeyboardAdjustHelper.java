package com.ym.ecpark.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps an activity's content above the soft keyboard where the window does not resize by itself
 * (a translucent status bar): on each layout the content view's height is set to the part of the
 * window the keyboard leaves visible.
 */
public class KeyboardAdjustHelper {

    private final View childView;
    private final ViewGroup.LayoutParams params;
    private int lastUsableHeight;

    public static void assistActivity(Activity activity) {
        new KeyboardAdjustHelper(activity);
    }

    private KeyboardAdjustHelper(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        childView = content.getChildAt(0);
        if (childView == null) {
            params = null;
            return;
        }
        params = childView.getLayoutParams();
        childView.getViewTreeObserver().addOnGlobalLayoutListener(this::adjust);
    }

    private void adjust() {
        Rect visible = new Rect();
        childView.getWindowVisibleDisplayFrame(visible);
        int[] origin = new int[2];
        childView.getLocationOnScreen(origin);
        int usableHeight = visible.bottom - origin[1];
        if (usableHeight == lastUsableHeight || usableHeight <= 0) {
            return;
        }
        int fullHeight = childView.getRootView().getHeight();
        if (fullHeight - usableHeight > fullHeight / 4) {
            params.height = usableHeight;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        childView.requestLayout();
        lastUsableHeight = usableHeight;
    }
}
