package com.ym.ecpark.common.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * Short and long toasts of a text, a string resource or a custom view. A null context shows
 * nothing.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, CharSequence text) {
        makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            makeText(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void show(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showLong(Context context, CharSequence text) {
        makeText(context, text, Toast.LENGTH_LONG);
    }

    private static void makeText(Context context, CharSequence text, int duration) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
