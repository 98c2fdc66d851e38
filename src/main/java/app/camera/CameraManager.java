/*
 * Runs the camera permission step that comes before the capture screen opens.
 * requestCameraPermission posts work to the main thread that registers a CameraPermissionCallback.
 * That callback either stores a CaptureParams in pendingParams and starts the capture activity, or
 * calls showPermissionDialog. pendingParams is the state shared between the two classes, and
 * takePendingParams hands it out once and clears it.
 */
package app.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.easypermission.c_2;
import com.ym.ecpark.common.helper.TaskHelper;
import com.ym.ecpark.common.utils.DialogBuilder;
import com.ym.ecpark.common.utils.DialogUtils2;

import app.context.AppContextHolder;

public class CameraManager {

    /**
     * Created on the first getInstance call; the method is synchronized and also locks the class,
     * so concurrent first calls still produce a single instance.
     */
    private static CameraManager instance = null;

    private CameraManager() {
    }

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            synchronized (CameraManager.class) {
                if (instance == null) {
                    instance = new CameraManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a dialog that cannot be cancelled on the activity held by AppContextHolder. The
     * negative button opens this app's system details settings page and then dismisses the dialog;
     * the positive button only dismisses it.
     */
    final void showPermissionDialog() {
        final DialogBuilder dialogBuilder = new DialogBuilder(AppContextHolder.getActivity());
        dialogBuilder.setMessage("拍照功能需要开启权限才可以正常使用，请前往系统设置中授予应用权限!");
        dialogBuilder.setNegativeText("前往设置");
        dialogBuilder.setNegativeListener(view -> {
            // Any failure to start the settings screen is printed and swallowed, so the dismiss
            // below still runs.
            try {
                Intent intent = new Intent();
                //下面这种方案是直接跳转到当前应用的设置界面。
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package: URI built from the current package name points the settings action
                // at this app rather than at a generic list.
                Uri uri = Uri.parse("package:" + AppContextHolder.getActivity().getPackageName());
                intent.setData(uri);
                AppContextHolder.getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialogBuilder.getDialog().dismiss();
        });
        dialogBuilder.setPositiveListener(view -> {
            dialogBuilder.getDialog().dismiss();
        });
        dialogBuilder.setCancelable(false);
        DialogUtils2.showDialog(AppContextHolder.getActivity(), dialogBuilder);
    }

    /**
     * Written by CameraPermissionCallback when camera permission is granted, so it is
     * package-private; a second grant before it is taken overwrites the earlier value.
     */
    CaptureParams pendingParams = null;
    /**
     * Read-and-clear: after one call the field is null, so a second call returns null until
     * another grant stores new params.
     */
    public CaptureParams takePendingParams() {
        CaptureParams params = pendingParams;
        pendingParams = null;
        return params;
    }

    /**
     * A null activity returns silently. Otherwise the request is made on the main thread through
     * TaskHelper, and its outcome goes to a CameraPermissionCallback that keeps both URLs and the
     * activity for the later capture launch.
     */
    public void requestCameraPermission(Activity activity, String callbackUrl, String redirectUrl) {
        if (activity == null)
            return;
        TaskHelper.execute(TaskHelper.THREAD_MAIN, () -> {
            com.easypermission.a easyPermissionHelper = com.easypermission.a.e(activity);
            easyPermissionHelper.b(c_2.a);
            easyPermissionHelper.d(new CameraPermissionCallback(this, callbackUrl, redirectUrl, activity));
        });
    }

}
