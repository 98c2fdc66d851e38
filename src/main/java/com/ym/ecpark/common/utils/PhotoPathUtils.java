/*
 * Builds directory paths for photos: two under the public DCIM folder and one under the app's
 * external cache. Each path ends with a slash and is not created here.
 */
package com.ym.ecpark.common.utils;

import android.os.Environment;

import app.context.AppContextHolder;

import java.io.File;

/**
 * 拍照图片路径
 */
public class PhotoPathUtils {
    /**
     * Read once when the class loads, so the application context must already be set by the first
     * use of this class.
     */
    private static String externalCacheDir = AppContextHolder.getAppContext().getExternalCacheDir().getAbsolutePath();

    /**
     * 返回手机相机照片路径
     */
    public static String getCameraPhotoDir() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (file != null && file.exists()) {
            return file.getAbsolutePath() + "/Camera/";
        }
        // null when DCIM is missing, so callers must check before appending a file name.
        return null;
    }

    public static String getFixPhotoDir() {
        return externalCacheDir + "/FixPhoto/";
    }

    public static String getTakePhotoDir() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (file != null && file.exists()) {
            return file.getAbsolutePath() + "/TakePhoto/";
        }
        return null;
    }
}
