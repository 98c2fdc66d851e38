package com.yyz.hover.io;

import android.text.TextUtils;
import android.widget.ImageView;

import com.yyz.hover.Hover;
import com.yyz.hover.HoverLoadPolicy;

/**
 * Stand-in for one of the Hover image library's load requests, loaded with
 * Hover.getInstance().submitTask or load. Its callers name the same things differently: the
 * factory from, fromUrl or create (null for an empty url), the view target or imageView (target
 * wins), the policy policy or loadPolicy (policy wins); both names are kept as called.
 */
public class IoUtils {
    public final String url;
    public ImageView target;
    public ImageView imageView;
    public HoverLoadPolicy policy;
    public HoverLoadPolicy loadPolicy;
    public int placeholderRes;
    public Hover.Decoder decoder;

    private IoUtils(String url) {
        this.url = url;
    }

    public static IoUtils fromUrl(String url) {
        return TextUtils.isEmpty(url) ? null : new IoUtils(url);
    }

    public static IoUtils from(String url) {
        return fromUrl(url);
    }

    public static IoUtils create(String url) {
        return fromUrl(url);
    }
}
