/*
 * Picks a directory path for the app's files and checks whether files exist; null paths and null
 * files count as missing rather than raising errors.
 */
package com.ym.ecpark.common.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import com.ym.ecpark.common.utils.StringUtils;

public class StorageUtils {
    public StorageUtils() {
    }

    public static String getStoragePath(Context context) {
        String res;
        File file;
        // Internal files are used only when external storage is not mounted and is removable; a
        // non-removable volume that reports unmounted still takes the external branch.
        if (!"mounted".equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            file = context.getFilesDir();
            if (file != null) {
                res = file.getAbsolutePath();
            } else {
                res = null;
            }
        } else {
            file = context.getExternalFilesDir(null);
            if (file != null) {
                res = file.getAbsolutePath();
            } else {
                res = null;
            }
        }

        // When the chosen directory gives no path, a fixed external path built from the package
        // name is used, so the result is never null or empty.
        if (StringUtils.isEmpty(res)) {
            res = "/sdcard/Android/data/" + context.getPackageName();
        }

        return res;
    }

    public static boolean isFileExists(File file) {
        if (file == null) {
            return false;
        } else {
            return file.exists();
        }
    }

    /**
     * 判断文件是否存在
     *
     * @param path 文件路径
     */
    public static boolean isPathExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        return isFileExists(new File(path));
    }
}
