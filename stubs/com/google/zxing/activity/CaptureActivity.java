package com.google.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the QR scanner screen that ships beside zxing (com.google.zxing.activity), which no
 * registry serves. The camera is a device the stand-in does not drive: it reads the QR code from
 * an image given in the starting intent, as its data Uri or as a file path under EXTRA_IMAGE_PATH,
 * with zxing core, and finishes with RESULT_SCANNED (161) and the text under "qr_scan_result", as
 * the callers read it. Without an image, or without a code in it, it finishes with
 * RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {
    public static final int RESULT_SCANNED = 161;
    public static final String EXTRA_RESULT = "qr_scan_result";
    public static final String EXTRA_IMAGE_PATH = "image_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = decode(loadImage(getIntent()));
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT, text);
            setResult(RESULT_SCANNED, data);
        }
        finish();
    }

    private Bitmap loadImage(Intent intent) {
        String path = intent.getStringExtra(EXTRA_IMAGE_PATH);
        Uri uri = path != null ? Uri.fromFile(new File(path)) : intent.getData();
        if (uri == null) {
            return null;
        }
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            return input == null ? null : BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    private static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(binaryBitmap).getText();
        } catch (NotFoundException | ChecksumException | FormatException e) {
            return null;
        }
    }
}
