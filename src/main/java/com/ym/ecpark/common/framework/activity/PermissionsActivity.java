/*
 * Activity base class that checks a set of runtime permissions, reports the ones already held, and
 * asks the system for the rest under request code 291. It sorts the answer into granted and denied
 * lists for subclass callbacks. onPermissionsGranted can run twice for one check: once for
 * permissions already held and once for those granted in the system dialog.
 */
package com.ym.ecpark.common.framework.activity;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装了权限申请和回调,子类可实现自己的逻辑处理
 * <p>
 * 动态权限申请与回调
 * 使用方法：在Activity中你想要申请权限的地方调用checkAndRequestPermissions()方法
 * 传入需要申请的权限，申请成功与拒绝会分别回调相应方法
 */
public class PermissionsActivity extends AppCompatActivity {
    protected void checkAndRequestPermissions(String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return;
        }
        // Below Android M, permissions are granted at install time, so all are reported as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermissionsGranted(permissions);
            onAllPermissionsGranted();
            return;
        }
        List<String> requestPermissions = new ArrayList<>();
        List<String> hasPermissions = new ArrayList<>();
        for (String permission : permissions) {
            int cable = ContextCompat.checkSelfPermission(this, permission);
            if (cable != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission);
            } else {
                hasPermissions.add(permission);
            }
        }
        // Permissions already held are reported before the request starts; when none are missing,
        // onAllPermissionsGranted follows at once.
        if (hasPermissions.size() > 0) {
            onPermissionsGranted(hasPermissions.toArray(new String[hasPermissions.size()]));
        }
        if (requestPermissions.size() > 0) {
            String[] temp = new String[requestPermissions.size()];
            requestPermissions.toArray(temp);
            ActivityCompat.requestPermissions(this, temp, 291);
        } else {
            onAllPermissionsGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only answers to this class's own request code are handled; other codes reach only the
        // superclass.
        if (requestCode == 291) {
            // An empty result array, as when the request is interrupted, triggers no callback at
            // all.
            if (grantResults.length > 0) {
                List<String> denied = new ArrayList<>();
                List<String> granted = new ArrayList<>();
                for (int i = 0; i < grantResults.length; ++i) {
                    // Any result other than PERMISSION_DENIED counts as granted.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        denied.add(permissions[i]);
                    } else {
                        granted.add(permissions[i]);
                    }
                }
                if (granted.size() > 0) {
                    onPermissionsGranted(granted.toArray(new String[granted.size()]));
                }
                // onAllPermissionsGranted runs only when nothing was denied; if anything was
                // denied, the denied callback runs in its place.
                if (denied.size() > 0) {
                    onPermissionsDenied(denied.toArray(new String[denied.size()]));
                } else {
                    onAllPermissionsGranted();
                }
            }
        }
    }

    /**
     * Hooks for subclasses; all three are empty here.
     */
    public void onAllPermissionsGranted() {

    }

    public void onPermissionsDenied(String... permissions) {

    }

    public void onPermissionsGranted(String... permissions) {

    }
}
