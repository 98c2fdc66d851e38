/*
 * Loads images by URL through the shared Picasso instance from PicassoHolder, behind a lazily
 * created singleton. load and loadWithPolicy put the image into an ImageView. loadWithPolicy also
 * skips every cache and reports to a Picasso Callback. loadBitmap hands the decoded bitmap or the
 * error to an ImageLoadCallback instead of a view. prefetch reuses loadBitmap with no callback to
 * start a load before the image is shown.
 */
package app.image.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.context.AppContextHolder;

import com.squareup.picasso3.BitmapTarget;
import com.squareup.picasso3.Callback;
import com.squareup.picasso3.MemoryPolicy;
import com.squareup.picasso3.NetworkPolicy;
import com.squareup.picasso3.Picasso;
import com.squareup.picasso3.RequestCreator;

public class ImageLoader {

    private Context context;
    private static volatile ImageLoader instance;

    /**
     * The application context is read only once here; if it is null at first use, load and
     * loadWithPolicy stay no-ops, because the instance is never recreated.
     */
    private ImageLoader() {
        context = AppContextHolder.getAppContext();
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance.
     */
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

    public void load(String url, ImageView imageView) {
        // A null context, a null view or an empty URL returns without touching the view and
        // without reporting anything.
        if (context == null) return;
        if (imageView == null) return;
        if (TextUtils.isEmpty(url)) return;
        PicassoHolder.getPicasso().load(url).into(imageView);
    }

    public void loadWithPolicy(String url, ImageView imageView, Callback callback) {
        if (context == null) return;
        if (imageView == null) return;
        if (TextUtils.isEmpty(url)) return;
        RequestCreator requestCreator = PicassoHolder.getPicasso().load(url);
        // NO_CACHE skips reading and NO_STORE skips writing, for both the memory cache and the
        // network cache, so each call fetches the image again.
        requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        requestCreator.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
        requestCreator.into(imageView, callback);
    }

    public void loadBitmap(final String url, final ImageLoadCallback callback) {
        // There is no context check here, so if the application context is missing,
        // PicassoHolder.getPicasso throws. An empty URL is reported to the callback as a failure
        // with a null view.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onLoadFailed(url, null, new IllegalArgumentException("url can not be null"));
            }
            return;
        }
        PicassoHolder.getPicasso().load(url)
                .into(new BitmapTarget() {
                    @Override
                    public void onPrepareLoad(@Nullable Drawable placeHolder) {
                    }

                    @Override
                    public void onBitmapLoaded(@NonNull Bitmap bitmap, @NonNull Picasso.LoadedFrom from) {
                        if (callback != null) {
                            callback.onLoadSucceeded(url, null, bitmap);
                        }
                    }

                    @Override
                    public void onBitmapFailed(@NonNull Exception e, @Nullable Drawable errorDrawable) {
                        if (callback != null) {
                            callback.onLoadFailed(url, null, e);
                        }
                    }
                });
    }

    /**
     * 图片预加载
     */
    public void prefetch(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) return;
        // No callback is passed, so the result is discarded and only the load itself is started.
        loadBitmap(imageUrl, null);
    }
}
