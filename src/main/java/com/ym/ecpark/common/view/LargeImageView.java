/*
 * Displays an image too large to decode whole by decoding, on each draw, only the region that
 * matches the view's size, drawn unscaled at the top-left corner, and lets the user drag to pan. A
 * setter builds a BitmapRegionDecoder, records the image size and requests layout. onMeasure then
 * centres the visible window on the image, drag events shift and clamp that window, and onDraw
 * decodes whatever window is current. Nothing is drawn until a setter succeeds.
 */
package com.ym.ecpark.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;

public class LargeImageView extends AppCompatImageView {

    /**
     * Shared by all instances; RGB_565 uses two bytes per pixel and keeps no alpha, so each
     * decoded region takes half the memory of ARGB_8888.
     */
    private final static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    static {
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    private BitmapRegionDecoder regionDecoder;
    private int imageWidth;
    private int imageHeight;
    /**
     * Window into the image in image pixel coordinates, kept the same width and height as the view
     * once measured.
     */
    private volatile Rect visibleRect = new Rect();
    private DragGestureDetector gestureDetector;

    public LargeImageView(Context context) {
        super(context);
        initGestureDetector();
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    /**
     * Keeps the window inside the image vertically while preserving its height; e.g. with an image
     * 3000 tall and a view 1920 tall, a bottom of 3100 becomes 3000 with top 1080.
     */
    private void clampVertical() {
        if (visibleRect.bottom > imageHeight) {
            visibleRect.bottom = imageHeight;
            visibleRect.top = imageHeight - getHeight();
        }
        if (visibleRect.top < 0) {
            visibleRect.top = 0;
            visibleRect.bottom = getHeight();
        }
    }

    /**
     * Horizontal counterpart of clampVertical, reached only when the image is wider than the view.
     */
    private void clampHorizontal() {
        if (visibleRect.right > imageWidth) {
            visibleRect.right = imageWidth;
            visibleRect.left = imageWidth - getWidth();
        }
        if (visibleRect.left < 0) {
            visibleRect.left = 0;
            visibleRect.right = getWidth();
        }
    }

    public void initGestureDetector() {
        gestureDetector = new DragGestureDetector(getContext(), new DragGestureDetector.DragListenerAdapter() {

            @Override
            public boolean onDragMove(DragGestureDetector dragDetector) {
                int dx = (int) dragDetector.getDeltaX();
                int dy = (int) dragDetector.getDeltaY();
                if (imageWidth > getWidth()) {
                    // The window moves opposite to the drag so the content appears to follow the
                    // finger; each axis pans only when the image exceeds the view on that axis.
                    visibleRect.offset(-dx, 0);
                    clampHorizontal();
                    invalidate();
                }
                if (imageHeight > getHeight()) {
                    visibleRect.offset(0, -dy);
                    clampVertical();
                    invalidate();
                }
                return true;
            }

        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (regionDecoder == null) {
            return;
        }
        Bitmap bitmap = regionDecoder.decodeRegion(visibleRect, decodeOptions);
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int imageWidth = this.imageWidth;
        int imageHeight = this.imageHeight;
        // Centres the window using integer division; e.g. a 4000 x 3000 image in a 1080 x 1920
        // view gives left 1460, top 540, right 2540, bottom 2460. Every measure pass recentres,
        // which discards any panning.
        visibleRect.left = (int) (imageWidth/2 - width/2);
        visibleRect.top = (int) (imageHeight / 2 - height / 2);
        visibleRect.right = visibleRect.left + width;
        visibleRect.bottom = visibleRect.top + height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true claims the gesture from ACTION_DOWN on, so the detector keeps getting the
        // move events it needs.
        gestureDetector.onTouchEvent(ev);
        return true;
    }

    public void setBitmapData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        try {
            // The new decoder is built before the old one is recycled, so an IOException leaves
            // the previous image in place.
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, false);
            if (regionDecoder != null) {
                regionDecoder.recycle();
            }
            regionDecoder = decoder;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the header for width and height without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
            // The relayout makes onMeasure recentre the window for the new image size.
            requestLayout();
            invalidate();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setBitmapInputStream(InputStream is) {
        if (is == null) {
            return;
        }
        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, false);
            if (regionDecoder != null) {
                regionDecoder.recycle();
            }
            regionDecoder = decoder;
            // the decoder has consumed the stream, so the size comes from it
            if (regionDecoder != null) {
                imageWidth = regionDecoder.getWidth();
                imageHeight = regionDecoder.getHeight();
            }
            requestLayout();
            invalidate();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    // The stream is closed whether decoding succeeded or failed, so callers must
                    // not reuse it.
                    is.close();
                }
            } catch (Exception ignore) {

            }
        }
    }

    public void setBitmapPath(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);
            if (regionDecoder != null) {
                regionDecoder.recycle();
            }
            regionDecoder = decoder;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
            requestLayout();
            invalidate();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
