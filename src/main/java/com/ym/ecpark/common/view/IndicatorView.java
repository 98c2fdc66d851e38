/*
 * Shows a horizontal row of ImageView dots as a page indicator, one dot showing the selected
 * drawable and the rest the unselected one. setupIndicators or createIndicators must run first:
 * they store both drawable ids, rebuild the children and reset the selection to index 0.
 * setCurrentIndex then only swaps the images of the old and the new dot.
 */
package com.ym.ecpark.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

public class IndicatorView extends LinearLayout {

    /**
     * Child position of the dot now showing the selected drawable; it is reset to 0 whenever the
     * dots are rebuilt.
     */
    private int currentIndex;
    private int selectedResId;
    private int unselectedResId;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        currentIndex = 0;
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setCurrentIndex(int index) {
        // An empty row, or an index at or past the child count, leaves the selection unchanged;
        // e.g. with 3 dots, index 3 is ignored.
        if (getChildCount() <= 0 || getChildCount() <= index) {
            return;
        }
        ImageView currentView = (ImageView)getChildAt(currentIndex);
        ImageView targetView = (ImageView)getChildAt(index);
        // The old dot is cleared before the new one is set, so passing the current index leaves
        // that dot selected.
        currentView.setImageResource(unselectedResId);
        targetView.setImageResource(selectedResId);
        currentIndex = index;
    }

    public LayoutParams createDefaultLayoutParams() {
        LayoutParams defaultParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        defaultParams.gravity = Gravity.CENTER;
        return defaultParams;
    }

    public void setupIndicators(int size, @DrawableRes int selectedResId, @DrawableRes int unselectedResId) {
        LayoutParams lp = createDefaultLayoutParams();
        createIndicators(size, lp, selectedResId, unselectedResId);
    }

    public void createIndicators(int size, LayoutParams lp, @DrawableRes int selectedResId, @DrawableRes int unselectedResId) {
        this.selectedResId = selectedResId;
        this.unselectedResId = unselectedResId;
        // Old dots are removed, so calling this again replaces the row rather than appending to
        // it; every dot gets the same LayoutParams instance.
        removeAllViews();
        currentIndex = 0;
        for (int i = 0; i < size; i++) {
            ImageView view = new ImageView(getContext());
            view.setLayoutParams(lp);
            if (i == currentIndex) {
                view.setImageResource(this.selectedResId);
            } else {
                view.setImageResource(this.unselectedResId);
            }
            addView(view);
        }
    }

}
