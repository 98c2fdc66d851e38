/*
 * Rounds the corners of a LinearLayout by drawing its children into an offscreen layer and then
 * erasing each corner. dispatchDraw saves a layer and lets the children draw into it. It then
 * fills four corner-shaped paths with a DST_OUT paint, which clears the pixels under them. Finally
 * it restores, so the layer is composited onto the window. Radii default to 10, and a radius of
 * zero or less skips that corner.
 */
package com.ym.ecpark.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 圆角布局
 *
 */
public class CornerView extends LinearLayout {
    // view 的四个圆角半径
    private float topLeftRadius = 10;
    private float topRightRadius = 10;
    private float bottomLeftRadius = 10;
    private float bottomRightRadius = 10;
    /**
     * The white colour matters only through its full alpha: under DST_OUT the fill's alpha decides
     * how much of the drawn content is removed, and its colour is never seen.
     */
    private Paint cornerPaint = new Paint();
    private Paint layerPaint;

    public CornerView(Context context) {
        this(context, null);
    }

    public CornerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        cornerPaint.setColor(0xffffffff);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setStyle(Paint.Style.FILL);
        // DST_OUT keeps the destination only where the source is transparent, so each opaque
        // corner fill erases the children's pixels beneath it.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        layerPaint = new Paint();
        // With no xfermode, restoring the layer blends it onto the canvas normally, so the erased
        // corners show whatever lies behind the view.
        layerPaint.setXfermode(null);
    }

    /**
     * Unlike the single-corner setters, this invalidates even when the radius is unchanged.
     */
    public void setRoundRadius(float roundRadius) {
        topLeftRadius = roundRadius;
        topRightRadius = roundRadius;
        bottomLeftRadius = roundRadius;
        bottomRightRadius = roundRadius;

        invalidate();
    }

    public void setTopLeftRadius(float topLeftRadius) {
        if (this.topLeftRadius != topLeftRadius) {
            this.topLeftRadius = topLeftRadius;
            invalidate();
        }
    }

    public void setTopRightRadius(float topRightRadius) {
        if (this.topRightRadius != topRightRadius) {
            this.topRightRadius = topRightRadius;
            invalidate();
        }
    }

    public void setBottomLeftRadius(float bottomLeftRadius) {
        if (this.bottomLeftRadius != bottomLeftRadius) {
            this.bottomLeftRadius = bottomLeftRadius;
            invalidate();
        }
    }

    public void setBottomRightRadius(float bottomRightRadius) {
        if (this.bottomRightRadius != bottomRightRadius) {
            this.bottomRightRadius = bottomRightRadius;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The separate layer confines DST_OUT to the children's pixels; drawing the corners
        // straight onto the parent canvas would also erase what was already drawn behind this
        // view.
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(),
                        canvas.getHeight()), layerPaint,
                Canvas.ALL_SAVE_FLAG);

        super.dispatchDraw(canvas);

        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);

        canvas.restore();
    }

    /**
     * The path runs from (0,r) up to the origin and across to (r,0), then follows the arc of the
     * circle centred at (r,r) from -90° back to 180°, ending at (0,r). What is left is the corner
     * square minus the quarter disc; for r = 10 that is the square (0,0)-(10,10) outside the
     * circle around (10,10).
     */
    private void drawTopLeftCorner(Canvas canvas) {
        if (topLeftRadius > 0) {
            Path path = new Path();
            path.moveTo(0, topLeftRadius);
            path.lineTo(0, 0);
            path.lineTo(topLeftRadius, 0);
            path.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2),
                    -90, -90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawTopRightCorner(Canvas canvas) {
        if (topRightRadius > 0) {
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - topRightRadius, 0);
            path.lineTo(width, 0);
            path.lineTo(width, topRightRadius);
            // The oval is centred at (width-r, r), so angle 0 starts at (width, r), the point just
            // reached, and sweeping -90° ends at (width-r, 0), where close joins the path back up.
            path.arcTo(
                    new RectF(width - topRightRadius * 2, 0, width,
                            topRightRadius * 2), 0, -90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawBottomLeftCorner(Canvas canvas) {
        if (bottomLeftRadius > 0) {
            int height = getHeight();
            Path path = new Path();
            path.moveTo(0, height - bottomLeftRadius);
            path.lineTo(0, height);
            path.lineTo(bottomLeftRadius, height);
            // Centred at (r, height-r): angle 90 is (r, height), the current point, and the 90°
            // sweep ends at 180, which is (0, height-r).
            path.arcTo(new RectF(0, height - bottomLeftRadius * 2,
                    bottomLeftRadius * 2, height), 90, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }

    private void drawBottomRightCorner(Canvas canvas) {
        if (bottomRightRadius > 0) {
            int height = getHeight();
            int width = getWidth();
            Path path = new Path();
            path.moveTo(width - bottomRightRadius, height);
            path.lineTo(width, height);
            path.lineTo(width, height - bottomRightRadius);
            // Centred at (width-r, height-r): the arc runs from (width, height-r) at 0° to
            // (width-r, height) at 90°, cutting the quarter disc out of the corner square.
            path.arcTo(
                    new RectF(width - bottomRightRadius * 2, height
                            - bottomRightRadius * 2, width, height), 0, 90);
            path.close();
            canvas.drawPath(path, cornerPaint);
        }
    }
}
