package app.context;

import android.app.Activity;
import android.content.Context;

import com.ym.ecpark.common.framework.app.ActivityStack;

import java.lang.ref.WeakReference;

/**
 * The application context, the activity on top (both from ActivityStack, set up by the
 * Application) and the main activity, which registers itself.
 */
public class AppContextHolder {

    private static WeakReference<Activity> mainActivity;

    private AppContextHolder() {
    }

    public static Context getAppContext() {
        return ActivityStack.getContext();
    }

    public static Activity getActivity() {
        return ActivityStack.getTopActivity();
    }

    public static void setMainActivity(Activity activity) {
        mainActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public static Activity getMainActivity() {
        Activity activity = mainActivity == null ? null : mainActivity.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    public static boolean hasMainActivity() {
        return getMainActivity() != null;
    }
}
