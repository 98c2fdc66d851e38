/*
 * Reports the app's version from its PackageInfo, the OS release, the model and the vendor ROM
 * from Build, whether this process is the main one, and whether notifications are on. It also
 * opens the notification and app-details settings pages. The version getters share packageInfo(),
 * which gives null for a null context or an unknown package, so they fall back to "" and 0. Both
 * settings openers go through start(), which adds a new-task flag outside an activity and only
 * prints a failed launch.
 */
package com.ym.ecpark.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import java.util.List;

/**
 * The app's version, the system and device it runs on, and the system settings pages.
 */
public class SystemUtil {

    /** ROM codes: 1001 other, 1002 Xiaomi MIUI, 1003 Huawei EMUI. */
    public static final int ROM_OTHER = 1001;
    public static final int ROM_XIAOMI = 1002;
    public static final int ROM_HUAWEI = 1003;

    private SystemUtil() {
    }

    private static PackageInfo packageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // getLongVersionCode joins versionCodeMajor and versionCode into one long and needs API
        // 28.
        return info == null ? 0 : info.getLongVersionCode();
    }

    /**
     * The Android release, e.g. "14".
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Which vendor ROM this is, by manufacturer: ROM_XIAOMI, ROM_HUAWEI or ROM_OTHER.
     */
    public static int getRomCode() {
        // Lower-cased so that any capitalisation of the manufacturer matches; Honor devices are
        // also reported as ROM_HUAWEI.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("xiaomi")) {
            return ROM_XIAOMI;
        }
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) {
            return ROM_HUAWEI;
        }
        return ROM_OTHER;
    }

    /**
     * Whether this process is the app's main one (named as the package).
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            // When the process list can't be read (no manager, a null list, or this pid not
            // listed) the answer is true, so the caller treats the process as the main one.
            return true;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                // A process declared with its own process name, such as the package plus
                // ":suffix", fails this equality and counts as secondary.
                return context.getPackageName().equals(process.processName);
            }
        }
        return true;
    }

    public static boolean isNotificationEnabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void openNotificationSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // EXTRA_APP_PACKAGE tells the notification settings page which app to show.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        start(context, intent);
    }

    public static void openAppSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // An activity started from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // When the device has no such settings screen, the exception is only printed and the
            // call does nothing.
            e.printStackTrace();
        }
    }
}
