/*
 * Lays out children left to right in rows that wrap at the available width, each child after the
 * first in a row pulled left by overlap so it covers part of its neighbour, with lineSpacing
 * between rows. onMeasure and onLayout walk the children by the same rule and both count child
 * margins, which the MarginLayoutParams made by the generateLayoutParams overrides provide. GONE
 * children take no space.
 */
package com.ym.ecpark.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.ym.ecpark.xmall.R;

public class PileLayout extends ViewGroup {

    protected float lineSpacing;

    protected float overlap;

    public PileLayout(Context context) {
        this(context, null, 0);
    }

    public PileLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PileLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PileLayout);
        // Indexes 1 and 0 of the PileLayout styleable give the line spacing and the overlap, with
        // defaults of 4 dp and 10 dp.
        lineSpacing = a.getDimension(1, dpToPx(4));
        overlap = a.getDimension(0, dpToPx(10));
        a.recycle();
    }

    public float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // MarginLayoutParams are required because onMeasure and onLayout cast every child's params
        // to read its margins.
        return new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;

        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();

        final int childCount = getChildCount();

        int currentLineHeight = 0;
        int itemCounter = 0;

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                final int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                final int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;

                // Wraps when the child's right edge would cross the right padding; e.g. width 300,
                // no padding, children 100 wide, overlap 30: children go at x 0, 70 and 140, and
                // the fourth, needing 210 + 100 > 300, starts a new row.
                if (xPos + childWidth + getPaddingRight() > width) {
                    xPos = getPaddingLeft();
                    // Adding the float spacing to the int position drops the fraction.
                    yPos += currentLineHeight + lineSpacing;
                    currentLineHeight = 0;
                    itemCounter = 0;
                }
                child.layout(xPos + params.leftMargin,
                        yPos + params.topMargin,
                        xPos + params.leftMargin + child.getMeasuredWidth(),
                        yPos + params.topMargin + child.getMeasuredHeight());
                xPos += childWidth;
                currentLineHeight = Math.max(currentLineHeight, childHeight);
                if (itemCounter != childCount - 1) {
                    // Subtracting the float overlap from the int position likewise drops the
                    // fraction.
                    xPos -= overlap;
                }
                itemCounter++;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        final int childCount = getChildCount();
        int xPos = 0;
        int maxWidth = xPos;
        int maxHeight = 0;

        int childWidth;
        int childHeight;
        int currentLineHeight = 0;
        int itemCounter = 0;

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // A used size of 0 lets each child measure against the full parent spec.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

                MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;

                // Overlap is subtracted only for the second and later children of a row, so with
                // 300 px available, 100 px children and overlap 30, the row widths go 100, 170,
                // 240, and the fourth child, reaching 310, wraps.
                if (xPos + childWidth - (itemCounter > 0 ? overlap : 0) > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                    maxWidth = Math.max(maxWidth, xPos);
                    maxHeight += currentLineHeight + lineSpacing;
                    // The wrapping child opens the new row, so its width and height start that
                    // row's totals.
                    xPos = childWidth;
                    itemCounter = 0;
                    currentLineHeight = childHeight;
                } else {
                    xPos += childWidth - (itemCounter > 0 ? overlap : 0);
                    currentLineHeight = Math.max(currentLineHeight, childHeight);
                }

                // The last row's height is added only at the final child, here or in the GONE
                // branch, so it is counted once; with no children both totals stay 0.
                if (i == childCount - 1) {
                    maxHeight += currentLineHeight;
                    maxWidth = Math.max(xPos, maxWidth);
                }
                itemCounter++;
            } else {
                if (i == childCount - 1) {
                    maxHeight += currentLineHeight;
                    maxWidth = Math.max(maxWidth, xPos);
                }
            }
        }

        // Under EXACTLY the spec size is used as given; otherwise the content size plus padding is
        // used, even under AT_MOST.
        maxWidth = modeWidth == MeasureSpec.EXACTLY ? sizeWidth : maxWidth + getPaddingLeft() + getPaddingRight();
        maxHeight = modeHeight == MeasureSpec.EXACTLY ? sizeHeight : maxHeight + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(maxWidth, maxHeight);
    }

}
