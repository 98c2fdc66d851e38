package com.ym.ecpark.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.context.AppContextHolder;

import java.io.File;

/**
 * The system camera intent that writes its picture to one fixed file in the app cache, shared
 * through the app's file provider; getPhotoFile() is where the picture lands.
 */
public class CameraUtil {

    public static File getPhotoFile() {
        File dir = new File(AppContextHolder.getAppContext().getCacheDir(), "camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "chat_photo.jpg");
    }

    public static Intent createCaptureIntent() {
        Context context = AppContextHolder.getAppContext();
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", getPhotoFile());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }
}
