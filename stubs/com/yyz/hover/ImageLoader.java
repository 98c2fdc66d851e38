package com.yyz.hover;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the Hover image library's loader facade. Its members are not those of the app's own
 * app.image.picasso.ImageLoader (placeholder, transform), so it hands
 * on to Hover.
 */
public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void init(Context context) {
        Hover.getInstance().init(context, 0);
    }

    public void setTimeout(int millis) {
        Hover.getInstance().setTimeout(millis);
    }

    public void clearMemoryCache() {
        Hover.getInstance().clearMemoryCache();
    }

    public void loadTransformed(String url, int placeholderRes, ImageView view, Hover.Transformer transformer, Hover.Callback callback) {
        Hover.getInstance().load(url, view, placeholderRes, HoverLoadPolicy.CACHE_OR_NET, null, transformer, callback);
    }
}
