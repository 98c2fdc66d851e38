/*
 * Receives the outcome of the camera permission request that CameraManager makes, and acts on its
 * owner. When CAMERA is granted, it stores the two URLs as the owner's pending CaptureParams and
 * opens CaptureActivity for a result. In every other case, and in a, it shows the owner's settings
 * dialog instead.
 */
package app.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.easypermission.GrantResult;
import com.easypermission.e_2;
import com.google.zxing.activity.CaptureActivity;

import java.util.Map;

class CameraPermissionCallback extends e_2 {
    final CameraManager owner;
    final String callbackUrl;
    final String redirectUrl;
    final Activity activity;


    CameraPermissionCallback(CameraManager owner, String callbackUrl, String redirectUrl, Activity activity) {
        this.owner = owner;
        this.callbackUrl = callbackUrl;
        this.redirectUrl = redirectUrl;
        this.activity = activity;
    }

    @Override
    public void a(String permission) {
        owner.showPermissionDialog();
    }

    @Override
    public void b(Map<String, GrantResult> result) {
        //判断是否成功拿到权限
        if (result.get(Manifest.permission.CAMERA) == GrantResult.GRANT) {
            // The params are stored before the activity starts so they are already in place when
            // the capture result arrives; a missing CAMERA entry reads as null and goes to the
            // dialog branch.
            owner.pendingParams = new CaptureParams();
            owner.pendingParams.setCallbackUrl(callbackUrl);
            owner.pendingParams.setRedirectUrl(redirectUrl);
            Intent intent = new Intent(activity, CaptureActivity.class);
            // 1002 is the request code the activity's result handler receives with this launch.
            activity.startActivityForResult(intent, 1002);
        } else {
            //未拿到权限
            owner.showPermissionDialog();
        }
    }
}
