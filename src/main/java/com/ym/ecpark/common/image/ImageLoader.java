/*
 * Wraps the shared Picasso from PicassoHolder in a lazily created singleton that offers several
 * ways to load an image URL. The view-targeted methods return silently when the context or target
 * is missing. An empty URL does different things per method: nothing happens, a supplied resource
 * or drawable is shown, or the callback gets a failure. loadBitmap fetches a bare bitmap and
 * forwards the result to an ImageLoadCallback, while load starts the same fetch with no listener.
 */
package com.ym.ecpark.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso3.Callback;
import com.squareup.picasso3.MemoryPolicy;
import com.squareup.picasso3.NetworkPolicy;
import com.squareup.picasso3.Picasso;
import com.squareup.picasso3.d;
import app.context.AppContextHolder;

public class ImageLoader {

    /**
     * Read only in the constructor, and the instance is cached, so a null here keeps every
     * view-targeted method a no-op for the life of the process.
     */
    private Context context;

    private ImageLoader() {
        this.context = AppContextHolder.getAppContext();
    }

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed loader.
     */
    private static volatile ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public void loadWithPolicy(String url, ImageView target, Callback callback) {
        // These early returns never notify the callback; otherwise the request skips the memory
        // and network caches and stores nothing, so each call downloads again.
        if (context == null || target == null || TextUtils.isEmpty(url)) {
            return;
        }
        PicassoHolder.getPicasso()
                .load(url)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .into(target, callback);
    }

    public void loadWithResource(String url, ImageView target, int resourceId) {
        if (context == null || target == null) {
            return;
        }
        // An empty URL shows the resource at once, without calling Picasso.
        if (TextUtils.isEmpty(url)) {
            target.setImageResource(resourceId);
            return;
        }
        PicassoHolder.getPicasso().load(url).a(resourceId).into(target);
    }

    public void loadWithDrawable(String url, ImageView target, Drawable drawable) {
        if (context == null || target == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            target.setImageDrawable(drawable);
            return;
        }
        PicassoHolder.getPicasso().load(url).a(drawable).into(target);
    }

    public void load(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        loadBitmap(url, null);
    }

    /**
     * There is no context check here, but PicassoHolder throws IllegalStateException when the
     * application context is missing. An empty URL fails synchronously with an
     * IllegalArgumentException.
     */
    public void loadBitmap(String url, ImageLoadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onImageLoadFailed(url, null, new IllegalArgumentException("url can not be null"));
            }
            return;
        }
        PicassoHolder.getPicasso()
                .load(url)
                .into(new d() {
                    @Override
                    public void onBitmapLoaded(@NonNull Bitmap bitmap, @NonNull Picasso.LoadedFrom loadedFrom) {
                        if (callback != null) {
                            callback.onImageLoaded(url, null, bitmap);
                        }
                    }

                    @Override
                    public void onBitmapFailed(@NonNull Exception e, @Nullable Drawable errorDrawable) {
                        if (callback != null) {
                            callback.onImageLoadFailed(url, null, e);
                        }
                    }

                    @Override
                    public void onPrepareLoad(@Nullable Drawable placeHolderDrawable) {
                    }
                });
    }

}
