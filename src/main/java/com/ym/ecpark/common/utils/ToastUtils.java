package com.ym.ecpark.common.utils;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.ym.ecpark.common.helper.TaskHelper;

/**
 * Short and long toasts of a text, a string resource or a custom view. A null context shows
 * nothing. Called off the main thread (a web page's bridge call), the toast is shown on the main
 * thread.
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
        onMain(() -> {
            Toast toast = new Toast(context.getApplicationContext());
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    public static void showLong(Context context, CharSequence text) {
        makeText(context, text, Toast.LENGTH_LONG);
    }

    private static void makeText(Context context, CharSequence text, int duration) {
        if (context == null || text == null) {
            return;
        }
        onMain(() -> Toast.makeText(context.getApplicationContext(), text, duration).show());
    }

    private static void onMain(Runnable show) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            TaskHelper.execute(TaskHelper.THREAD_MAIN, show);
        }
    }
}
