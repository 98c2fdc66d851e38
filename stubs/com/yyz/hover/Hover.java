package com.yyz.hover;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the Hover image library (com.yyz.hover), which no registry serves. Unlike Picasso
 * it hands its callbacks the raw image bytes as well as the bitmap, so the stand-in loads the
 * bytes itself (OkHttp for http(s), the ContentResolver for content/file/resource URIs, plain
 * paths from disk), decodes them with BitmapFactory on a worker thread, keeps a memory cache of
 * bitmaps and a disk cache of bytes under the app's cache dir, and sets the view and calls back on
 * the main thread. A failed load calls back with null bytes and a null bitmap.
 */
public class Hover {

    /**
     * Told once per load, on the main thread: the url, the target view (null without one), the raw
     * bytes and the decoded bitmap (both null on failure).
     */
    public interface Callback {
        void onLoaded(String url, ImageView view, byte[] data, Bitmap bitmap);
    }

    /**
     * Turns the loaded bytes into the bitmap to show, in place of BitmapFactory; width and height
     * are the target view's size, or the image's own where the view has none yet. priority is the
     * worker thread's priority.
     */
    public interface Decoder {
        Bitmap decode(int priority, byte[] bytes, int width, int height);
    }

    /**
     * Changes the decoded bitmap before it is shown.
     */
    public interface Transformer {
        Bitmap transform(ImageView view, Bitmap bitmap);
    }

    private static volatile Hover instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final Map<ImageView, String> viewUrls = new WeakHashMap<>();
    private volatile OkHttpClient client = new OkHttpClient();
    private volatile Context context;

    private Hover() {
        executor.allowCoreThreadTimeOut(true);
    }

    public static Hover getInstance() {
        if (instance == null) {
            synchronized (Hover.class) {
                if (instance == null) {
                    instance = new Hover();
                }
            }
        }
        return instance;
    }

    void init(Context context, int threads) {
        this.context = context.getApplicationContext();
        if (threads > 0) {
            if (threads > executor.getMaximumPoolSize()) {
                executor.setMaximumPoolSize(threads);
                executor.setCorePoolSize(threads);
            } else {
                executor.setCorePoolSize(threads);
                executor.setMaximumPoolSize(threads);
            }
        }
    }

    void setTimeout(int millis) {
        client = client.newBuilder()
                .connectTimeout(millis, TimeUnit.MILLISECONDS)
                .readTimeout(millis, TimeUnit.MILLISECONDS)
                .build();
    }

    void clearMemoryCache() {
        memoryCache.evictAll();
    }

    public void submitTask(com.yyz.hover.io.IoUtils task) {
        load(task);
    }

    public void submitTask(com.yyz.hover.load.IoUtils task) {
        ImageView view = task.view != null ? task.view : task.imageView != null ? task.imageView : task.target;
        load(task.url, view, task.placeholderResId, task.loadPolicy, null, null, task.callback);
    }

    public void submitTask(com.yyz.hover.request.IoUtils task) {
        load(task.url, task.imageView, 0, task.loadPolicy, null, null, null);
    }

    public void load(com.yyz.hover.io.IoUtils task) {
        ImageView view = task.target != null ? task.target : task.imageView;
        HoverLoadPolicy policy = task.policy != null ? task.policy : task.loadPolicy;
        load(task.url, view, task.placeholderRes, policy, task.decoder, null, null);
    }

    public void load(String url, Callback callback, HoverLoadPolicy policy) {
        load(url, null, 0, policy, null, null, callback);
    }

    public void preload(String url, Callback callback, HoverLoadPolicy policy) {
        load(url, null, 0, policy, null, null, callback);
    }

    /**
     * Fetches the image into the caches for a later load.
     */
    public void loadUrl(String url) {
        load(url, null, 0, HoverLoadPolicy.CACHE_OR_NET, null, null, null);
    }

    public Bitmap getCachedBitmap(String url) {
        return TextUtils.isEmpty(url) ? null : memoryCache.get(url);
    }

    public boolean isCached(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (memoryCache.get(url) != null) {
            return true;
        }
        File file = diskFile(url);
        return file != null && file.exists();
    }

    void load(final String url, final ImageView view, int placeholderRes, HoverLoadPolicy loadPolicy,
              final Decoder decoder, final Transformer transformer, final Callback callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                mainHandler.post(() -> callback.onLoaded(url, view, null, null));
            }
            return;
        }
        final HoverLoadPolicy policy = loadPolicy == null ? HoverLoadPolicy.CACHE_OR_NET : loadPolicy;
        if (view != null) {
            synchronized (viewUrls) {
                viewUrls.put(view, url);
            }
            if (placeholderRes != 0) {
                view.setImageResource(placeholderRes);
            }
        }
        executor.execute(() -> {
            byte[] bytes = null;
            Bitmap bitmap = null;
            try {
                boolean cached = policy != HoverLoadPolicy.ONLY_NET;
                boolean plain = decoder == null && transformer == null;
                if (cached && plain) {
                    bitmap = memoryCache.get(url);
                }
                if (cached) {
                    bytes = readDisk(url);
                }
                if (bytes == null && bitmap == null) {
                    bytes = fetch(url);
                    if (bytes != null && cached) {
                        writeDisk(url, bytes);
                    }
                }
                if (bitmap == null && bytes != null) {
                    bitmap = decode(bytes, view, decoder);
                    if (bitmap != null && cached && plain) {
                        memoryCache.put(url, bitmap);
                    }
                }
                if (bitmap != null && transformer != null) {
                    bitmap = transformer.transform(view, bitmap);
                }
            } catch (IOException e) {
                bytes = null;
                bitmap = null;
            }
            final byte[] data = bytes;
            final Bitmap result = bitmap;
            mainHandler.post(() -> {
                if (view != null && result != null) {
                    boolean current;
                    synchronized (viewUrls) {
                        current = url.equals(viewUrls.get(view));
                    }
                    if (current) {
                        view.setImageBitmap(result);
                    }
                }
                if (callback != null) {
                    callback.onLoaded(url, view, data, result);
                }
            });
        });
    }

    private Bitmap decode(byte[] bytes, ImageView view, Decoder decoder) {
        if (decoder == null) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        if (width <= 0 || height <= 0) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            width = bounds.outWidth;
            height = bounds.outHeight;
        }
        return decoder.decode(Thread.currentThread().getPriority(), bytes, width, height);
    }

    private byte[] fetch(String url) throws IOException {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                return response.isSuccessful() && response.body() != null ? response.body().bytes() : null;
            }
        }
        if (scheme == null) {
            return readAll(new FileInputStream(url));
        }
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return readAll(new FileInputStream(uri.getPath()));
        }
        if (context == null) {
            return null;
        }
        InputStream input = context.getContentResolver().openInputStream(uri);
        return input == null ? null : readAll(input);
    }

    private File diskFile(String url) {
        Context appContext = context;
        if (appContext == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(new File(appContext.getCacheDir(), "hover"), String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException | IOException e) {
            return null;
        }
    }

    private byte[] readDisk(String url) throws IOException {
        File file = diskFile(url);
        return file != null && file.exists() ? readAll(new FileInputStream(file)) : null;
    }

    private void writeDisk(String url, byte[] bytes) throws IOException {
        File file = diskFile(url);
        if (file == null) {
            return;
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream output = new FileOutputStream(file)) {
            output.write(bytes);
        }
    }

    private static byte[] readAll(InputStream input) throws IOException {
        try (InputStream in = input) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toByteArray();
        }
    }
}
