/*
 * Receives the outcome of an image download: either the bitmap or the failure cause, along with
 * the URL.
 */
package com.ym.ecpark.common.image;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 图片下载监听
 */
public interface ImageLoadCallback {

    /**
     * ImageLoader.loadBitmap always passes a null view here and in the failure method.
     */
    void onImageLoaded(String targetUrl, View view, Bitmap loadBitmap);

    void onImageLoadFailed(String targetUrl, View view, Throwable failReason);

}
