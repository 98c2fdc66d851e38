/*
 * Draws an image view's drawable clipped to one of three shapes by painting it through a
 * BitmapShader. Type 0 is a circle, type 1 a rounded rectangle (the default), and type 2 an oval.
 * On every draw updateShader turns the drawable into a bitmap, builds a clamped shader and scales
 * it with a matrix to fit the view. onMeasure squares the view for the circle, and onSizeChanged
 * keeps viewBounds for the other shapes. onDraw does not call the normal ImageView drawing, so the
 * drawable appears only through the shader.
 */
package com.ym.ecpark.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ImageViewRound extends AppCompatImageView {
    private int roundRadius = 10;
    private int type = 1; // 默认为圆角图片
    /**
     * Used only for type 1: true scales both axes by the same factor so the image covers the view
     * and is cropped, while false stretches each axis to fit exactly.
     */
    private boolean overspread = true;
    private BitmapShader shader;
    private Paint paint = new Paint();
    private int cycleDiameter;
    private int cycleRadius;
    private Matrix shaderMatrix;
    private RectF viewBounds;

    public ImageViewRound(Context context) {
        this(context, null);
    }

    public ImageViewRound(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewRound(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        // 初始化shader变换矩阵
        shaderMatrix = new Matrix();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For the circle the view is squared to its smaller measured side, and cycleRadius is that
        // side halved with integer division.
        if (type == 0) {
            // 如果是圆形，放长宽中较小的一个
            cycleDiameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
            cycleRadius = cycleDiameter / 2;
            setMeasuredDimension(cycleDiameter, cycleDiameter);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        updateShader();
        if (type == 0) {
            canvas.drawCircle(cycleRadius, cycleRadius, cycleRadius, paint);
        } else if (type == 1) {
            // viewBounds comes from onSizeChanged, which runs before the first draw once the view
            // has a size.
            canvas.drawRoundRect(viewBounds, roundRadius, roundRadius, paint);
        } else if (type == 2) {
            canvas.drawOval(viewBounds, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 控件尺寸变化时，重置图像的绘制范围
        viewBounds = new RectF(0, 0, getWidth(), getHeight());
    }

    private void updateShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = drawableToBitmap(drawable);
        this.shader = new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP,
                BitmapShader.TileMode.CLAMP);

        if (type == 0) {
            int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // 放大
            float scale = cycleDiameter * 1.0f / min;
            shaderMatrix.setScale(scale, scale);
        } else if (type == 1) {
            if (overspread) {
                float scaleX = getWidth() * 1.0f / bitmap.getWidth();
                float scaleY = getHeight() * 1.0f / bitmap.getHeight();
                // The larger factor makes the image cover both axes: a 100×100 bitmap in a 300×200
                // view gets max(3, 2) = 3, becoming 300×300 with the bottom 100 cropped.
                float scale = Math.max(scaleX, scaleY);
                shaderMatrix.setScale(scale, scale);
            } else {
                shaderMatrix.setScale(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            }
        } else {
            // Type 2, like any type other than 0 or 1, uses the same cover scaling.
            float scaleX = getWidth() * 1.0f / bitmap.getWidth();
            float scaleY = getHeight() * 1.0f / bitmap.getHeight();
            float scale = Math.max(scaleX, scaleY);
            shaderMatrix.setScale(scale, scale);
        }
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
    }

    /**
     * A BitmapDrawable hands over its own bitmap. Any other drawable is rendered into a new bitmap
     * the size of its current bounds, and zero-sized bounds make createBitmap throw. The RGB_565
     * format has no alpha channel, so transparent areas are not kept.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Rect bounds = drawable.getBounds();
        int w = bounds.width();
        int h = bounds.height();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Moves the drawable's bounds to the origin so it renders inside the new bitmap; this
        // permanently changes the drawable's bounds.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        if (this.type != type) {
            this.type = type;
            invalidate();
        }
    }

    public int getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(int roundRadius) {
        if (this.roundRadius != roundRadius) {
            this.roundRadius = roundRadius;
            invalidate();
        }
    }

    public void setOverspread(boolean overspread) {
        this.overspread = overspread;
        invalidate();
    }
}
