/*
 * An ImageView whose image transforms are delegated to a PhotoViewAttacher. The view itself is
 * fixed to the MATRIX scale type, while scale, scale-type, listener and zoom calls are forwarded
 * to the attacher, which is told to update whenever the image changes. A loadSuccess flag records
 * whether an image arrived, for callers such as a save action.
 */
package com.ym.ecpark.common.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    private final PhotoViewAttacher attacher;

    /**
     * Holds a scale type requested during the superclass constructor, before attacher exists. It
     * has no initializer; since field initializers run after super(), an initializer would erase
     * the value stored there.
     */
    private ScaleType pendingScaleType;

    /**
     * 是否加载成功
     */
    private boolean loadSuccess = false;

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    public PhotoView(Context c) {
        this(c, null);
    }

    public PhotoView(Context c, AttributeSet attr) {
        this(c, attr, 0);
    }

    public PhotoView(Context c, AttributeSet attr, int s) {
        super(c, attr, s);
        // Calls super so the ImageView itself stays on MATRIX, while the override below routes
        // later requests to the attacher.
        super.setScaleType(ScaleType.MATRIX);
        attacher = new PhotoViewAttacher(this);

        // Applies a scale type the superclass constructor requested before the attacher existed.
        if (null != pendingScaleType) {
            setScaleType(pendingScaleType);
            pendingScaleType = null;
        }
    }

    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    public float getMaxScale() {
        return attacher.getMaxScale();
    }

    public float getMidScale() {
        return attacher.getMidScale();
    }

    public float getMinScale() {
        return attacher.getMinScale();
    }

    public float getScale() {
        return attacher.getScale();
    }

    @Override
    public ScaleType getScaleType() {
        // Reports the attacher's scale type, not the MATRIX type the ImageView actually holds.
        return attacher.getScaleType();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Attacher cleanup runs before the superclass detach on every removal from the window.
        attacher.cleanup();
        super.onDetachedFromWindow();
    }

    public void setAllowParentInterceptOnEdge(boolean allowParentIntercept) {
        attacher.setAllowParentInterceptOnEdge(allowParentIntercept);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // The null check is needed because the superclass constructor can set an image before
        // attacher is assigned.
        if (null != attacher) {
            attacher.update();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (null != attacher) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (null != attacher) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (null != attacher) {
            attacher.update();
        }
    }

    public void setMaxScale(float maxScale) {
        attacher.setMaxScale(maxScale);
    }

    public void setMidScale(float midScale) {
        attacher.setMidScale(midScale);
    }

    public void setMinScale(float minScale) {
        attacher.setMinScale(minScale);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // The listener is handed to the attacher instead of View, so the view's own long-click
        // listener is never set.
        attacher.setOnLongClickListener(l);
    }

    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangeListener listener) {
        attacher.setOnMatrixChangeListener(listener);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (null != attacher) {
            attacher.setScaleType(scaleType);
        } else {
            pendingScaleType = scaleType;
        }
    }

    public void setZoomable(boolean zoomable) {
        attacher.setZoomable(zoomable);
    }

}
