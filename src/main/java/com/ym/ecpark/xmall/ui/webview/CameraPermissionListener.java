/*
 * Routes a camera permission outcome to a CustomX5WebView: a always shows the permission dialog,
 * and b takes a photo only when the CAMERA entry is GRANT.
 */
package com.ym.ecpark.xmall.ui.webview;

import android.Manifest;

import com.easypermission.GrantResult;
import com.easypermission.e_2;

import java.util.Map;

class CameraPermissionListener extends e_2 {

    final CustomX5WebView webView;

    CameraPermissionListener(CustomX5WebView customX5WebView) {
        this.webView = customX5WebView;
    }

    @Override
    public void a(String requestCode) {
        webView.showCameraPermissionDialog();
    }

    @Override
    public void b(Map<String, GrantResult> grantResultMap) {
        // A map without a CAMERA entry yields null, which takes the dialog branch.
        GrantResult grantResult = grantResultMap.get(Manifest.permission.CAMERA);
        if (grantResult == GrantResult.GRANT) {
            webView.takePhoto();
        } else {
            webView.showCameraPermissionDialog();
        }
    }
}
