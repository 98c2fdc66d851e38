package com.ym.ecpark.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp conversion.
 */
public class DisplayUtils {

    /**
     * Height of the title bar below the status bar, in dp.
     */
    private static final float TITLE_BAR_DP = 48f;

    private DisplayUtils() {
    }

    public static int dp2px(Context context, float dp) {
        if (context == null) {
            return (int) dp;
        }
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Length in dp for px on this screen.
     */
    public static float px2dp(Context context, float px) {
        if (context == null) {
            return px;
        }
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Text size in px for sp, following the user's font scale.
     */
    public static int sp2px(Context context, float sp) {
        if (context == null) {
            return (int) sp;
        }
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Status bar plus title bar: how far a page scrolls before its content leaves the header.
     */
    public static int getHeaderHeight(Context context) {
        return getStatusBarHeight(context) + dp2px(context, TITLE_BAR_DP);
    }
}
