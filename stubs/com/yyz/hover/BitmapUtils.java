package com.yyz.hover;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Stand-in for the Hover image library's bitmap helper: toRoundBitmap scales the bitmap to a
 * square of the given size and clips it to a circle.
 */
public class BitmapUtils {

    public static Bitmap toRoundBitmap(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        if (size <= 0) {
            size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        }
        Bitmap square = Bitmap.createScaledBitmap(bitmap, size, size, true);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
