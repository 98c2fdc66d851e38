/*
 * Clips an image view to the ellipse inscribed in its bounds. draw installs an oval clip path
 * before the normal drawing, so the background and the image both stay inside it; a square view
 * gives a circle.
 */
package com.ym.ecpark.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆形图片
 *
 */
public class RoundImageView extends AppCompatImageView {

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is rebuilt on each draw, so the clip follows the current width and height.
        Path clipPath = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        clipPath.addOval(new RectF(0, 0, w, h), Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.draw(canvas);
    }

}
