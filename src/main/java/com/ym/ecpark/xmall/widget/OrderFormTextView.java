/*
 * Draws a list of order notice label and value pairs as rows of text. Each label is drawn in gray
 * near the left edge, and its value follows in black after the label plus a column gap, cut with
 * an ellipsis to fit the width. Dimensions start as dp in the field initialisers, and initPaints
 * converts them to pixels once; every constructor reaches it. measureWidth stores the width it
 * returns in measuredWidth, and onDraw truncates against that value, so each draw depends on an
 * earlier measure. setData only stores the list, and the view reflects it on its next measure and
 * draw.
 */
package com.ym.ecpark.xmall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import androidx.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.ym.ecpark.logic.notice.bean.OrderNotice;

import java.util.List;

public class OrderFormTextView extends View {

    private List<OrderNotice.OrderNoticeItem> data;

    private TextPaint grayPaint = null;
    private TextPaint blackPaint = null;

    /**
     * These hold dp values until initPaints overwrites columnOffset, baselineOffset and rowHeight
     * with pixels; converting them again would scale them twice.
     */
    private int columnOffset = 30;
    private int measuredWidth = 0;
    private int textSizeDp = 16;
    private int rowHeight = 30;
    private int baselineOffset = 15;

    public OrderFormTextView(Context context) {
        this(context, null);
    }

    public OrderFormTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderFormTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        grayPaint = new TextPaint();
        grayPaint.setColor(Color.GRAY);
        grayPaint.setTextSize(spToPx(textSizeDp));

        blackPaint = new TextPaint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setTextSize(spToPx(textSizeDp));

        columnOffset = dpToPx(columnOffset);
        baselineOffset = dpToPx(baselineOffset);
        rowHeight = dpToPx(rowHeight);
    }

    public void setData(List<OrderNotice.OrderNoticeItem> data) {
        this.data = data;
    }

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel: 30 dp at density 2.75 gives 82.5 +
     * 0.5 = 83 px.
     */
    private int dpToPx(float dp) {

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        int px = (int) (dp * displayMetrics.density + 0.5f);

        return px;
    }

    /**
     * scaledDensity also includes the user's font-size setting, so text grows with it: 16 sp at
     * scaledDensity 3.0 gives 48.5, truncated to 48 px.
     */
    private int spToPx(float sp) {

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        int px = (int) (sp * displayMetrics.scaledDensity + 0.5f);

        return px;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Row i's baseline sits at rowHeight * i + baselineOffset. At density 2 that is 60 * 0 +
        // 30 = 30 px for the first row and 90 px for the second.
        for (int i = 0; i < getDataSize(); i++) {
            OrderNotice.OrderNoticeItem item = data.get(i);
            canvas.drawText(item.getLabel(), 10, rowHeight * i + baselineOffset, grayPaint);

            float blackX = grayPaint.measureText(item.getLabel()) + columnOffset;

            String text = item.getValue();
            // The value gets the space from blackX to the measured width, less 10 px, which
            // balances the 10 px slack that measureWidth adds to each row.
            float maxWidth = measuredWidth - blackX;
            text = TextUtils.ellipsize(text, blackPaint, maxWidth - 10, TextUtils.TruncateAt.END).toString();

            canvas.drawText(text, blackX, rowHeight * i + baselineOffset, blackPaint);
        }

    }

    /**
     * Under EXACTLY the given size is kept. Otherwise the height is rowHeight * rows -
     * baselineOffset + 10, capped at the spec size under AT_MOST. For three rows at density 2 that
     * is 60 * 3 - 30 + 10 = 160 px.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;

        if (specMode != MeasureSpec.EXACTLY) {

            result = rowHeight * getDataSize() - baselineOffset + 10;

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    private int measureWidth(int measureSpec) {

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;

        // With no fixed width, the view asks for its widest row: label width plus column gap plus
        // value width plus 10 px, rounded up. Under AT_MOST that is capped at the spec size.
        if (specMode != MeasureSpec.EXACTLY) {
            result = 0;
            for (int i = 0; i < getDataSize(); i++) {
                OrderNotice.OrderNoticeItem item = data.get(i);
                float rowWidth = grayPaint.measureText(item.getLabel()) + columnOffset
                        + blackPaint.measureText(item.getValue()) + 10;
                result = Math.max(result, (int) Math.ceil(rowWidth));
            }

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        // Recorded for onDraw on every measure, including EXACTLY, where it is the parent's size.
        measuredWidth = result;
        return result;
    }

    private int getDataSize() {
        // A null list counts as empty, so drawing and measuring can run before setData.
        return data == null ? 0 : data.size();
    }
}
