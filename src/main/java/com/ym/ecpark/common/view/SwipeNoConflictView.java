package com.ym.ecpark.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tencent.smtt.sdk.WebView;

/**
 * Pull-to-refresh around one web view that starts a refresh only when the page is scrolled to its
 * top. The web view scrolls its content inside itself, so the plain layout would take every
 * downward drag as a pull; this one asks the web view for its content scroll. Any other child is
 * judged the usual way.
 */
public class SwipeNoConflictView extends SwipeRefreshLayout {

    public SwipeNoConflictView(Context context) {
        super(context);
    }

    public SwipeNoConflictView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof WebView) {
                return ((WebView) child).getWebScrollY() > 0;
            }
        }
        return super.canChildScrollUp();
    }
}
