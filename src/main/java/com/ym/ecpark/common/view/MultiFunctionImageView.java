/*
 * An image view clipped to rounded corners that can cover the lower part of itself with a
 * translucent mask and, while masked, draw a spinning loading icon and an optional caption at its
 * centre. setLoading drives the loading state: starting turns the mask on and posts animationTask
 * to the main looper, whose redraws each advance the icon in onDraw. Stopping removes the task,
 * clears the caption and resets the angle. Detaching pauses the task and reattaching resumes it,
 * and onMeasure forces the size between fixed bounds.
 */
package com.ym.ecpark.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.xmall.R;

public class MultiFunctionImageView extends AppCompatImageView {


    /**
     * When true, onDraw paints the mask and the spinning icon; both setLoading and setNeedMask set
     * it.
     */
    private boolean needMask = false;
    /**
     * Share of the content height, counted from the bottom, that the mask covers; setMaskPercent
     * clamps it to 0..100.
     */
    private int maskPercent = 100;
    private Paint maskPaint = new Paint();

    private float radius = 10;
    private String loadingText = null;
    private Paint textPaint = null;
    private Paint iconPaint = null;
    private Rect textBounds = null;
    private Bitmap loadingBitmap = null;

    private int minWidth = 20;
    private int maxWidth = 150;
    private int minHeight = 50;
    private int maxHeight = 150;
    /**
     * Icon angle in degrees, advanced in onDraw, so any redraw while masked turns it, not only
     * timer ticks.
     */
    private int rotation = 0;
    /**
     * Set once loading stops, so a pending animationTask does not repost itself and
     * onAttachedToWindow does not restart it.
     */
    private boolean stopped = false;
    private Handler handler = null;

    /**
     * Redraws every 20 ms while loading. Each draw adds 10 degrees, about 500 degrees per second.
     * Stopping removes the task; setLoading(false) then redraws once itself.
     */
    private Runnable animationTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (stopped) {
                return;
            }
            handler.postDelayed(this, 20);
        }
    };

    public MultiFunctionImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 0x99 makes the default mask black at about 60% opacity.
        maskPaint.setColor(0x99000000);
        initDimensions();
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping before super.draw rounds everything the view paints: background, image, mask
        // and caption.
        Path path = new Path();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.draw(canvas);
    }

    private void drawRotatedBitmap(Canvas canvas, Paint backgroundPaint, Bitmap b, float rotation, float positionX, float positionY) {
        Matrix matrix = new Matrix();
        int x = (int) (b.getWidth() / 2);
        int y = (int) (b.getHeight() / 2);
        // Moves the bitmap centre to the origin, rotates there, then shifts it into place, so the
        // icon spins about its own centre with its top-left at positionX, positionY.
        matrix.postTranslate(-x, -y);
        matrix.postRotate(rotation);
        matrix.postTranslate(positionX + x, positionY + y);
        canvas.drawBitmap(b, matrix, backgroundPaint);
    }

    public float getRadius() {
        return radius;
    }

    private void initDimensions() {
        radius = DisplayUtils.dp2px(getContext(), 6.0f);
        minWidth = DisplayUtils.dp2px(getContext(), 50.0f);
        minHeight = DisplayUtils.dp2px(getContext(), 50.0f);
        // The widest allowed size is 60% of the screen, e.g. 648 px on a 1080 px wide screen.
        maxWidth = DisplayUtils.getScreenWidth(getContext()) * 60 / 100;
        maxHeight = DisplayUtils.dp2px(getContext(), 150.0f);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DisplayUtils.sp2px(getContext(), 15.0f));

        iconPaint = new Paint();
        loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mall_product_loading_refresh_icon);
        textBounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentWidth == 0 || contentHeight == 0) {
            return;
        }
        int restoreCount = canvas.save();
        if (needMask) {
            // E.g. content height 200 at 30% gives a 60 px mask from y 140 to 200; the second
            // translate undoes the first so later drawing uses view coordinates again.
            int maskHeight = contentHeight * maskPercent / 100;
            canvas.translate(0, contentHeight - maskHeight);
            canvas.drawRect(0, 0, contentWidth, maskHeight, maskPaint);
            canvas.translate(0, maskHeight - contentHeight);
            int badgeX;
            int badgeY;
            // Resets once the angle passes 1080, three whole turns, so the value stays bounded.
            if (rotation > 720 + 360) {
                rotation = 0;
            } else {
                rotation += 10;
            }
            badgeX = getWidth()/2 - loadingBitmap.getWidth()/2;
            badgeY = getHeight()/2 - loadingBitmap.getHeight()/2;
            drawRotatedBitmap(canvas, iconPaint, loadingBitmap, rotation, badgeX, badgeY);
            if (!TextUtils.isEmpty(loadingText)) {
                textPaint.measureText(loadingText);
                Paint.FontMetrics metrics = textPaint.getFontMetrics();
                textPaint.getTextBounds(loadingText, 0, loadingText.length(), textBounds);
                int textX = getWidth()/2 - textBounds.width()/2;
                // The caption's baseline sits below the vertical centre by the font's bottom
                // metric, and its x centres the measured text bounds.
                int textY = (int) (getHeight()/2 + metrics.bottom);
                canvas.drawText(loadingText, textX, textY, textPaint);
            }
        }
        canvas.restoreToCount(restoreCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        // Minimums are applied before maximums, so if a minimum exceeds its maximum the maximum
        // wins.
        if (measuredWidth < minWidth) {
            measuredWidth = minWidth;
        }
        if (measuredWidth > maxWidth) {
            measuredWidth = maxWidth;
        }
        if (measuredHeight < minHeight) {
            measuredHeight = minHeight;
        }
        if (measuredHeight > maxHeight) {
            measuredHeight = maxHeight;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setLoading(boolean loadingState, String loadingText) {
        needMask = loadingState;
        if (loadingState) {
            // start loading
            stopped = false;
            this.loadingText = loadingText;
            // Only the first start creates the handler and posts the task; starting again while
            // running just updates the caption.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
                handler.post(animationTask);
            }
        } else {
            // stop loading
            rotation = 0;
            this.loadingText = null;
            // The handler is dropped on stop, so the next start creates a new one and posts the
            // task again.
            if (this.handler != null) {
                handler.removeCallbacks(animationTask);
                handler = null;
                stopped = true;
            }
            // One last redraw paints the view without the mask now that needMask is false.
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the animation after reattaching; removing first keeps the task from being queued
        // twice.
        if (handler != null && !stopped) {
            handler.removeCallbacks(animationTask);
            handler.post(animationTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            handler.removeCallbacks(animationTask);
        }
        super.onDetachedFromWindow();
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
        invalidate();
    }

    public void setMaskColor(int maskColor) {
        maskPaint.setColor(maskColor);
        invalidate();
    }

    public void setMaskPercent(int maskPercent) {
        if (maskPercent < 0) {
            maskPercent = 0;
        } else if (maskPercent > 100) {
            maskPercent = 100;
        }
        this.maskPercent = maskPercent;
        invalidate();
    }

    public void setNeedMask(boolean needMask) {
        this.needMask = needMask;
        invalidate();
    }

    /**
     * No redraw is requested, so the new radius shows at the next draw.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

}
