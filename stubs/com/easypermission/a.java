package com.easypermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the easypermission library's request builder (obfuscated, the app calls it a):
 * a.e(activity), then b(group) / a(permission) to add permissions, then d(callback). Permissions
 * already granted (checkSelfPermission) are answered at once. The others are asked through the
 * activity's result registry, which calls ActivityCompat.requestPermissions and hands back what the
 * activity's onRequestPermissionsResult receives. The callback runs on the main thread.
 */
public class a {
    private static final AtomicInteger nextKey = new AtomicInteger();
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private a(Activity activity) {
        this.activity = activity;
    }

    public static a e(Activity activity) {
        return new a(activity);
    }

    public a b(String... group) {
        for (String permission : group) {
            a(permission);
        }
        return this;
    }

    public a a(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    public void d(final e_2 callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            request(callback);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> request(callback));
        }
    }

    private void request(final e_2 callback) {
        final Map<String, GrantResult> result = new LinkedHashMap<>();
        boolean allGranted = true;
        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            result.put(permission, granted ? GrantResult.GRANT : GrantResult.DENIED);
            allGranted &= granted;
        }
        if (allGranted || !(activity instanceof ComponentActivity)) {
            // Without a result registry the current state is the answer.
            callback.b(result);
            return;
        }
        final ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> launcher = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "easypermission_" + nextKey.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                granted -> {
                    holder[0].unregister();
                    String refusedForGood = null;
                    for (String permission : permissions) {
                        boolean ok = Boolean.TRUE.equals(granted.get(permission))
                                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                        result.put(permission, ok ? GrantResult.GRANT : GrantResult.DENIED);
                        if (!ok && refusedForGood == null && granted.containsKey(permission)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                            refusedForGood = permission;
                        }
                    }
                    if (refusedForGood != null) {
                        callback.a(refusedForGood);
                    } else {
                        callback.b(result);
                    }
                });
        holder[0] = launcher;
        launcher.launch(permissions.toArray(new String[0]));
    }
}
