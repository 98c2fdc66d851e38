/*
 * Tracks the app's activities through lifecycle callbacks that init registers, holding weak
 * references in a list ordered by recency so the last live entry is the top activity. Created or
 * resumed activities move to the end of the list and destroyed ones leave it, and collected
 * references are pruned whenever an entry is removed. The main activity is held apart, through
 * setMainActivity.
 */
package app.context;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The application context and the app's activities, followed from the Application's lifecycle
 * callbacks (init): the activity on top and the main activity, which registers itself.
 */
public class AppContextHolder {

    private static WeakReference<Activity> mainActivity;
    private static Context appContext;
    /**
     * Weak references, so a tracked activity can still be collected; ordered oldest to newest, top
     * last.
     */
    private static final List<WeakReference<Activity>> activities = new ArrayList<>();
    /**
     * A second init with the same Application only refreshes appContext and never registers the
     * callbacks twice.
     */
    private static Application registeredWith;

    private AppContextHolder() {
    }

    public static synchronized void init(Application application) {
        appContext = application.getApplicationContext();
        if (registeredWith == application) {
            return;
        }
        registeredWith = application;
        activities.clear();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                push(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // the resumed activity is the one on top
                push(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                remove(activity);
            }
        });
    }

    private static synchronized void push(Activity activity) {
        // Removing first keeps one entry per activity, so a resumed activity moves to the end
        // rather than being listed twice.
        remove(activity);
        activities.add(new WeakReference<>(activity));
    }

    private static synchronized void remove(Activity activity) {
        // Walks backwards so removing index i does not shift entries still to be checked.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a == activity) {
                activities.remove(i);
            }
        }
    }

    /**
     * The application context, or null before init.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The activity last created or resumed that is not destroyed, or null.
     */
    public static synchronized Activity getActivity() {
        // A finishing activity is skipped, so while the top one finishes, the one below it is
        // returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a != null && !a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    /**
     * Finishes every activity still held, the top one last.
     */
    public static synchronized void finishAll() {
        // Loops over a copy so the list can change while activities finish; oldest first, top
        // last.
        for (WeakReference<Activity> ref : new ArrayList<>(activities)) {
            Activity a = ref.get();
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
    }

    public static void setMainActivity(Activity activity) {
        mainActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public static Activity getMainActivity() {
        Activity activity = mainActivity == null ? null : mainActivity.get();
        // A held activity that is finishing or already destroyed counts as no main activity.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    public static boolean hasMainActivity() {
        return getMainActivity() != null;
    }
}
