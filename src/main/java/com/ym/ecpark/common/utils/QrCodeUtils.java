/*
 * Renders text as a QR code bitmap with ZXing. Optional hints set the encoder options,
 * QRCodeWriter produces a module matrix at the requested size, and each cell is copied into an
 * ARGB_8888 bitmap as the foreground or background colour. createQrCode fixes the charset, error
 * level, margin and colours.
 */
package com.ym.ecpark.common.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeUtils {
    public QrCodeUtils() {
    }

    @Nullable
    public static Bitmap createQrCode(String content, int width, int height) {
        // Fixed defaults: UTF-8 text, error-correction level "L", a margin of "2" and a fixed pair
        // of colour ints.
        return createQrCodeStyled(content, width, height, "UTF-8", "L", "2", -16777216, -1);
    }

    @Nullable
    public static Bitmap createQrCodeStyled(String content, int width, int height, @Nullable String charset,
                                            @Nullable String errorCorrectionLevel, @Nullable String margin,
                                            @ColorInt int foregroundColor, @ColorInt int backgroundColor) {
        // Empty content returns null before any encoding, as do negative sizes below.
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        if (width >= 0 && height >= 0) {
            try {
                // A hint is added only when its value is non-empty, so null or "" for charset,
                // level or margin leaves ZXing's default for that option.
                Hashtable hints = new Hashtable();

                if (!TextUtils.isEmpty(charset)) {
                    hints.put(EncodeHintType.CHARACTER_SET, charset);
                }

                if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                    hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
                }

                if (!TextUtils.isEmpty(margin)) {
                    hints.put(EncodeHintType.MARGIN, margin);
                }

                BitMatrix bitMatrix = (new QRCodeWriter()).encode(content, BarcodeFormat.QR_CODE, width, height, hints);
                // Row-major pixel buffer: pixel (x, y) sits at y * width + x, so in a 200-wide
                // code pixel (5, 3) is entry 605.
                int[] array = new int[width * height];

                for (int y = 0; y < height; ++y) {
                    for (int x = 0; x < width; ++x) {
                        if (bitMatrix.get(x, y)) {
                            array[y * width + x] = foregroundColor;
                        } else {
                            array[y * width + x] = backgroundColor;
                        }
                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The stride equals width because the rows sit back to back in the array.
                bitmap.setPixels(array, 0, width, 0, 0, width, height);
                return bitmap;
            } catch (WriterException e) {
                // Only encoding errors are caught here; they are printed and give null.
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }
}
