package com.ym.ecpark.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drawing views into bitmaps and writing bitmaps to files.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The view as it is laid out now, or null when it has no size or the bitmap cannot be made.
     */
    public static Bitmap captureView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as a JPEG named fileName into dirPath (made if missing); true once written.
     */
    public static boolean saveBitmap(Bitmap bitmap, String dirPath, String fileName) {
        if (bitmap == null || dirPath == null || fileName == null) {
            return false;
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Re-encodes the picture at srcPath as JPEG into targetPath, lowering the quality until it is
     * at most maxKb kilobytes (or the quality reaches 10); the target path, or null when the
     * picture can't be read or written.
     */
    public static String compressToSizeLimit(String srcPath, String targetPath, int maxKb) {
        Bitmap bitmap = srcPath == null ? null : BitmapFactory.decodeFile(srcPath);
        if (bitmap == null || targetPath == null) {
            return null;
        }
        int quality = 100;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        try (FileOutputStream out = new FileOutputStream(targetPath)) {
            bytes.writeTo(out);
            return targetPath;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Re-encodes the picture at srcPath as JPEG of the given quality into targetPath (its folder
     * made if missing); true once written.
     */
    public static boolean compress(String srcPath, String targetPath, int quality) {
        Bitmap bitmap = srcPath == null ? null : BitmapFactory.decodeFile(srcPath);
        if (bitmap == null || targetPath == null) {
            return false;
        }
        File parent = new File(targetPath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(targetPath)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The picture at path as JPEG bytes of the given quality, or null when it can't be read.
     */
    public static byte[] compressToBytes(String path, int quality) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        return bytes.toByteArray();
    }

    /**
     * Writes the bitmap as a JPEG into the public DCIM folder and tells the media scanner; true
     * once written.
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap) {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (context == null || dcim == null) {
            return false;
        }
        String fileName = System.currentTimeMillis() + ".jpeg";
        if (!saveBitmap(bitmap, dcim.getAbsolutePath(), fileName)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dcim, fileName)));
        context.sendBroadcast(intent);
        return true;
    }

    /**
     * Writes the picture the image view shows (its bitmap, or the view as drawn) as a JPEG named
     * fileName into dirPath; true once written.
     */
    public static boolean saveImageViewBitmap(ImageView imageView, String dirPath, String fileName) {
        if (imageView == null) {
            return false;
        }
        Drawable drawable = imageView.getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : captureView(imageView);
        return saveBitmap(bitmap, dirPath, fileName);
    }
}
