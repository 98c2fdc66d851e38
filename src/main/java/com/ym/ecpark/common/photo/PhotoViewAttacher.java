/*
 * Keeps three matrices for the image view: baseMatrix fits the drawable to the view, suppMatrix
 * holds the user's zoom and pan, and drawMatrix is their product, which is what gets set on the
 * view. Touches go from onTouch to a ScaleGestureDetector and a GestureDetector, whose callbacks
 * change suppMatrix and then call applyMatrix to pull the picture back into bounds and draw it.
 * update rebuilds baseMatrix and resets suppMatrix; it runs on size changes, scale type changes
 * and setZoomable.
 */
package com.ym.ecpark.common.photo;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Zoom, pan and taps for an ImageView drawn in MATRIX mode: the picture is fitted to the view by
 * the scale type, then scaled and moved by pinch, double tap and drag. A tap on the picture goes
 * to the photo tap listener (as fractions of the picture), elsewhere to the view tap listener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnMatrixChangeListener {
        void onMatrixChanged(RectF rect);
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Scale 1 in this matrix means the fitted size, so minScale, midScale and maxScale are
     * relative to the fit, not to the drawable's pixels.
     */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];

    private float minScale = 1.0f;
    private float midScale = 1.75f;
    private float maxScale = 3.0f;
    private boolean allowParentInterceptOnEdge = true;
    private boolean zoomable = true;
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    private OnMatrixChangeListener matrixChangeListener;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;
    private View.OnLongClickListener longClickListener;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so the result stays within min and max: at scale 2.5 a
                // factor of 1.5 would give 3.75, so it becomes 3 / 2.5 = 1.2 and the result is
                // exactly 3.
                float factor = detector.getScaleFactor();
                float target = getScale() * factor;
                if (target < minScale || target > maxScale) {
                    factor = Math.max(minScale, Math.min(maxScale, target)) / getScale();
                }
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!zoomable || scaleDetector.isInProgress()) {
                    return false;
                }
                // dx and dy are the previous position minus the current one, so negating them
                // moves the picture with the finger.
                suppMatrix.postTranslate(-dx, -dy);
                boolean atEdge = applyMatrix();
                ViewParent parent = PhotoViewAttacher.this.imageView.getParent();
                if (parent != null) {
                    // Lets the parent, such as a pager, take over the drag only when that is
                    // allowed and the picture is already at a horizontal edge; otherwise the drag
                    // stays with this view.
                    parent.requestDisallowInterceptTouchEvent(!(allowParentInterceptOnEdge && atEdge));
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!zoomable) {
                    return false;
                }
                float scale = getScale();
                // Cycles mid, max, min around the tapped point: with the default scales, 1 goes to
                // 1.75, 1.75 to 3, and 3 back to 1.
                float target = scale < midScale ? midScale : (scale < maxScale ? maxScale : minScale);
                suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // Fractions of the drawn picture: a tap at its middle gives 0.5, 0.5 whatever the
                // zoom.
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                    return true;
                }
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoViewAttacher.this.imageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (longClickListener != null) {
                    longClickListener.onLongClick(PhotoViewAttacher.this.imageView);
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without zooming or a drawable only the gesture detector sees the event, so taps and long
        // presses still work while onScroll and onDoubleTap refuse to act.
        if (!zoomable || imageView.getDrawable() == null) {
            return gestureDetector.onTouchEvent(event);
        }
        // Each new touch first claims the event stream from the parent; onScroll may hand it back
        // at an edge.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of size refits the picture; a move without resizing keeps the user's zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    /**
     * Fits the current drawable again and drops the user's zoom and pan.
     */
    public void update() {
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable d = imageView.getDrawable();
        // The fit works in the padded content area; a drawable or area without positive size
        // leaves both matrices at identity.
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            float sx = vw / dw;
            float sy = vh / dh;
            if (scaleType == ScaleType.CENTER) {
                baseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
            } else if (scaleType == ScaleType.CENTER_CROP) {
                float s = Math.max(sx, sy);
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
            } else if (scaleType == ScaleType.CENTER_INSIDE) {
                // Centred like CENTER_CROP but never enlarged: the scale is capped at 1.
                float s = Math.min(1f, Math.min(sx, sy));
                baseMatrix.postScale(s, s);
                baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
            } else if (scaleType == ScaleType.FIT_XY) {
                baseMatrix.postScale(sx, sy);
            } else {
                // Covers FIT_START, FIT_END and FIT_CENTER: for a 1000 by 500 area and a 2000 by
                // 2000 drawable, sx is 0.5 and sy 0.25, so s is 0.25, the drawn square is 500 by
                // 500, and FIT_CENTER shifts it by 250 horizontally.
                float s = Math.min(sx, sy);
                baseMatrix.postScale(s, s);
                if (scaleType == ScaleType.FIT_END) {
                    baseMatrix.postTranslate(vw - dw * s, vh - dh * s);
                } else if (scaleType != ScaleType.FIT_START) {
                    baseMatrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
                }
            }
        }
        // Runs even when nothing could be fitted, so the view always gets the reset matrix.
        applyMatrix();
    }

    /**
     * Keeps the picture inside the view where it fits and covering it where it is larger, then
     * draws; true when the picture touches a horizontal edge.
     */
    private boolean applyMatrix() {
        boolean atEdge = true;
        RectF rect = getDisplayRect();
        if (rect != null) {
            int vw = imageView.getWidth();
            int vh = imageView.getHeight();
            float dx = 0;
            float dy = 0;
            // Vertical rule: a picture no taller than the view is centred; a taller one is shifted
            // only when a gap shows at the top or bottom.
            if (rect.height() <= vh) {
                dy = (vh - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < vh) {
                dy = vh - rect.bottom;
            }
            // The same rule horizontally: for a 1000 wide view and a picture from 50 to 1550, left
            // > 0 gives dx = -50. Only a wider picture with both edges outside the view reports
            // not at edge.
            if (rect.width() <= vw) {
                dx = (vw - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < vw) {
                dx = vw - rect.right;
            } else {
                atEdge = false;
            }
            // The correction goes into suppMatrix, so the clamped position is where the next
            // gesture starts.
            suppMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(getDrawMatrix());
        if (matrixChangeListener != null) {
            RectF changed = getDisplayRect();
            if (changed != null) {
                matrixChangeListener.onMatrixChanged(changed);
            }
        }
        return atEdge;
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        // postConcat applies suppMatrix after baseMatrix, so zoom and pan act in view coordinates
        // on the already fitted picture.
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /**
     * Where the picture is drawn in the view, or null without a drawable.
     */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // The drawable's own bounds mapped through drawMatrix; the same RectF is refilled on every
        // call, so a caller or matrix listener that keeps it must copy it.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    public float getScale() {
        suppMatrix.getValues(values);
        // Length of the transformed x axis, which equals the plain x scale when there is no
        // rotation or skew.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMidScale() {
        return midScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Takes effect on the next pinch or double tap; the current zoom is left as it is, even
     * outside the new range.
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMidScale(float midScale) {
        this.midScale = midScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setScaleType(ScaleType scaleType) {
        // MATRIX is refused because this class supplies the matrix itself; a real change refits
        // and drops the user's zoom.
        if (scaleType != null && scaleType != ScaleType.MATRIX && scaleType != this.scaleType) {
            this.scaleType = scaleType;
            update();
        }
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        // Refits on every call, so even an unchanged value resets the user's zoom and pan.
        update();
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        this.allowParentInterceptOnEdge = allow;
    }

    public void setOnMatrixChangeListener(OnMatrixChangeListener listener) {
        this.matrixChangeListener = listener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Detaches from the view; the view keeps its last matrix.
     */
    public void cleanup() {
        // Clears the touch and layout listeners the constructor installed and drops all callbacks,
        // so the attacher no longer reacts to the view.
        imageView.setOnTouchListener(null);
        imageView.removeOnLayoutChangeListener(this);
        matrixChangeListener = null;
        photoTapListener = null;
        viewTapListener = null;
        longClickListener = null;
    }
}
