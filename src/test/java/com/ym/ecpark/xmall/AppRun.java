package com.ym.ecpark.xmall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ym.ecpark.common.dialog.LevelDialogManager;
import com.ym.ecpark.common.framework.paginize.page.BasePage;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.logic.login.manager.LoginCallback;
import com.ym.ecpark.logic.log.manager.LogUpLoadManager;
import com.ym.ecpark.logic.user.bean.UserInfo;
import com.ym.ecpark.stub.server.BackendServer;

import app.stat.db.StatDbManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a phone would, on the backend stand-in: the stand-in's address is stored in the
 * app's saved-hosts setting (as the debug page TestUrlPage stores it), then MainActivity is built
 * from the manifest and driven as a user would. Used by the tests and by the README's start command.
 */
public final class AppRun {

    public final BackendServer server = new BackendServer();
    public ActivityController<MainActivity> controller;

    /** Starts the stand-in and points the app's saved hosts at it. */
    public AppRun() throws Exception {
        // Each run is a new process: no manager of an earlier run, the start-up flag unset, no
        // FileProvider roots read for an earlier run's folders.
        AppContext.getInstance().release();
        ReflectionHelpers.setStaticField(PermissionInit.class, "permissionInitialized", false);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // The stat database and the log-upload manager are process-wide singletons: they start
        // afresh too.
        ReflectionHelpers.setStaticField(StatDbManager.class, "instance", null);
        LogUpLoadManager fresh = new LogUpLoadManager();
        for (String field : new String[]{"pauseToken", "uploader", "registered", "connectivityReceiver", "uploading", "stateStore"}) {
            ReflectionHelpers.setField(LogUpLoadManager.getInstance(), field, ReflectionHelpers.getField(fresh, field));
        }
        server.start();
        // URLs fixed in the code (the stat collector's) come to the stand-in through the HTTP proxy setting.
        server.useAsHttpProxy();
        String base = server.getBaseUrl();
        UrlConfig.setHosts(base, base, base + "/", base);
        AppContext.getInstance().getConfigManager().saveApiHost(UrlConfig.apiHost);
        AppContext.getInstance().getConfigManager().saveH5Host(UrlConfig.h5Host);
        AppContext.getInstance().getConfigManager().saveFileHost(UrlConfig.fileHost);
        AppContext.getInstance().getConfigManager().saveGatewayHost(UrlConfig.gatewayHost);
        grantPermissions();
        // The phone is online.
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), internet);
    }

    /** Grants what the manifest asks for, as a user tapping "allow" would. */
    public static void grantPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    /** Launches MainActivity, the manifest's launcher, with the given intent (or none). */
    public MainActivity launch(Intent intent) {
        controller = intent == null ? Robolectric.buildActivity(MainActivity.class)
                : Robolectric.buildActivity(MainActivity.class, intent);
        controller.setup();
        idle(100);
        return controller.get();
    }

    /** Launches, agrees to the privacy dialog and waits until the main container is on top. */
    public MainActivity launchToMain() {
        MainActivity activity = launch(null);
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing() && consent.findViewById(R.id.tv_agree) != null) {
            consent.findViewById(R.id.tv_agree).performClick();
        }
        waitFor(() -> currentPage() != null && currentPage().getClass().getSimpleName().equals("MainContainerPage"), 20000);
        return activity;
    }

    public BasePage currentPage() {
        return AppContext.getInstance().getPageLogicManager().getCurrentPage();
    }

    /** Runs the main looper's clock forward, letting background work (HTTP) finish in between. */
    public void idle(long millis) {
        long step = 50;
        for (long t = 0; t < millis; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            sleep(2);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds; fails after the given wall-clock time. */
    public void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached; page on top: " + currentPage());
            }
            idle(50);
        }
    }

    /**
     * Registers the user on the stand-in (password "secret1") and logs in through the app's own
     * LoginManager, as the login page would, waiting until the app reports success; fails with the
     * server's code and message if the login fails. Returns the user's id on the stand-in.
     */
    public long login(String mobile) {
        server.accounts().addUser(mobile, "secret1");
        login(mobile, "secret1");
        return server.accounts().findByMobile(mobile).id;
    }

    /** Logs an existing user in through the app's own LoginManager and waits for it. */
    public void login(String mobile, String password) {
        UserInfo[] done = new UserInfo[1];
        AppContext.getInstance().getLoginManager().loginByMobile(mobile, password, new LoginCallback() {
            @Override
            public void onLoginSuccess(int loginType, UserInfo userInfo) {
                done[0] = userInfo;
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMessage) {
                throw new AssertionError(errorCode + " " + errorMessage);
            }
        });
        waitFor(() -> done[0] != null, 10000);
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Whether the user sees the view: shown, with a height, its centre inside the window and not
     * clipped away by a parent (a scrolled-off row), and no view drawn after it (one with a
     * background, or without children) over that centre.
     */
    public static boolean onScreen(View view) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2;
        Rect visible = new Rect();
        if (!view.isShown() || view.getHeight() == 0 || x >= root.getWidth() || y >= root.getHeight()
                || !view.getGlobalVisibleRect(visible) || !visible.contains(x, y)) {
            return false;
        }
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup group = (ViewGroup) child.getParent();
            for (int i = group.indexOfChild(child) + 1; i < group.getChildCount(); i++) {
                if (covers(group.getChildAt(i), x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean covers(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return false;
        }
        if (view.getBackground() != null || !(view instanceof ViewGroup)) {
            return true;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (covers(((ViewGroup) view).getChildAt(i), x, y)) {
                return true;
            }
        }
        return false;
    }

    /** Scrolls the view into sight, as a user's swipe would, and taps it once it is on screen. */
    public static void tap(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        if (!onScreen(view)) {
            throw new AssertionError("not on screen: " + view);
        }
        view.performClick();
    }

    /** Draws a window's view tree into a PNG file. */
    public static void screenshot(View root, File file) throws Exception {
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static View content(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Closes the app and stops the stand-in. */
    public void stop() {
        closeApp();
        server.stop();
    }

    /**
     * Closes the activity (the app releases its managers then) and ends what a process end would end:
     * the window, the event bus, the dialog queue.
     */
    public void closeApp() {
        if (controller != null) {
            Activity activity = controller.get();
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
            View decor = activity.getWindow().getDecorView();
            if (decor.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(decor);
            }
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(LevelDialogManager.class, "instance", null);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
