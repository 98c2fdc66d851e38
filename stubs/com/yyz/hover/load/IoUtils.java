package com.yyz.hover.load;

import android.text.TextUtils;
import android.widget.ImageView;

import com.yyz.hover.Hover;
import com.yyz.hover.HoverLoadPolicy;

/**
 * Stand-in for one of the Hover image library's load requests, loaded with
 * Hover.getInstance().submitTask. Its callers make it with fromUrl or create (null for an empty
 * url) and name the view view, imageView or target (taken in that order); the names are kept as
 * called.
 */
public class IoUtils {
    public final String url;
    public ImageView view;
    public ImageView imageView;
    public ImageView target;
    public HoverLoadPolicy loadPolicy;
    public int placeholderResId;
    public Hover.Callback callback;

    private IoUtils(String url) {
        this.url = url;
    }

    public static IoUtils fromUrl(String url) {
        return TextUtils.isEmpty(url) ? null : new IoUtils(url);
    }

    public static IoUtils create(String url) {
        return fromUrl(url);
    }
}
