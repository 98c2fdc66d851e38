/*
 * Draws a list of label and value pairs as rows, the label in grey and the value in black after a
 * fixed gap, and cuts values that do not fit with an ellipsis. Measuring sizes the view to the
 * widest row and to the row count, and stores the resulting width in viewWidth. onDraw uses that
 * width to work out each value's room, so drawing depends on a measure pass having run.
 */
package com.ym.ecpark.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ym.ecpark.logic.notice.bean.TextPairBean;

import java.util.List;

public class OrderFormTextView extends View {

    private List<TextPairBean> items = null;

    private TextPaint leftPaint = null;
    private TextPaint rightPaint = null;

    /**
     * Starts in dp and is overwritten with pixels by initPaints, as are rowHeight and
     * baselineOffset, so initPaints must run only once.
     */
    private int columnGap = 30;
    private int viewWidth = 0;

    private int textSizeSp = 16;

    private int rowHeight = 30;
    /**
     * Baseline of the first row; row i has its baseline at rowHeight * i + baselineOffset.
     */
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

    private int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        int px = (int) (dp * density + 0.5f);
        return px;
    }

    private void initPaints() {
        leftPaint = new TextPaint();
        leftPaint.setColor(Color.GRAY);
        leftPaint.setTextSize(spToPx(textSizeSp));

        rightPaint = new TextPaint();
        rightPaint.setColor(Color.BLACK);
        rightPaint.setTextSize(spToPx(textSizeSp));

        columnGap = dpToPx(columnGap);
        baselineOffset = dpToPx(baselineOffset);
        rowHeight = dpToPx(rowHeight);
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Ends 10 px below the last baseline; e.g. at density 2 with 3 rows, 60 * 3 - 30 + 10
            // = 160 px, while the last baseline is at 150.
            int height = rowHeight * getDataSize() - baselineOffset + 10;
            if (specMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, specSize);
            }
            result = height;
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int width = getContentWidth();
            if (specMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, specSize);
            }
            result = width;
        }
        // Saved for onDraw, which derives the value room from it.
        viewWidth = result;
        return result;
    }

    private int getContentWidth() {
        float max = 0;
        for (int i = 0; i < getDataSize(); i++) {
            TextPairBean item = items.get(i);
            // Adds a 10 px margin on each side around label, gap and value; the widest row sets
            // the width, rounded up.
            float w = 10 + leftPaint.measureText(item.getFirst()) + columnGap
                    + rightPaint.measureText(item.getSecond()) + 10;
            max = Math.max(max, w);
        }
        return (int) Math.ceil(max);
    }

    private int spToPx(float spValue) {
        final float fontScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    private int getDataSize() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < items.size(); i++) {
            TextPairBean item = items.get(i);
            canvas.drawText(item.getFirst(), 10, rowHeight*i + baselineOffset, leftPaint);
            float startX = leftPaint.measureText(item.getFirst()) + columnGap;
            String content = item.getSecond();
            // The value's room runs from the end of the label plus the gap to the right edge, less
            // 10 px; longer values are cut at the end with an ellipsis.
            float availableW = viewWidth - startX;
            CharSequence elipsisText;
            elipsisText = TextUtils.ellipsize(content, rightPaint, availableW - 10, TextUtils.TruncateAt.END);
            canvas.drawText(elipsisText.toString(), startX, rowHeight * i + baselineOffset, rightPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Only stores the list; no layout or redraw is requested here.
     */
    public void setData(List<TextPairBean> items) {
        this.items = items;
    }

}
