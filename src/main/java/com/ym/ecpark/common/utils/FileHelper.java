package com.ym.ecpark.common.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writing and deleting single files by path.
 */
public class FileHelper {

    private FileHelper() {
    }

    /**
     * Deletes the file at path; false when the path is empty or nothing was deleted.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Writes bytes to the file at path, replacing it and making its folder if missing; true once
     * written.
     */
    public static boolean writeBytes(String path, byte[] bytes) {
        if (TextUtils.isEmpty(path) || bytes == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
