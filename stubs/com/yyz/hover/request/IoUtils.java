package com.yyz.hover.request;

import android.text.TextUtils;
import android.widget.ImageView;

import com.yyz.hover.HoverLoadPolicy;

/**
 * Stand-in for one of the Hover image library's load requests, loaded with
 * Hover.getInstance().submitTask: create (null for an empty url), the view and the policy.
 */
public class IoUtils {
    public final String url;
    public ImageView imageView;
    public HoverLoadPolicy loadPolicy;

    private IoUtils(String url) {
        this.url = url;
    }

    public static IoUtils create(String url) {
        return TextUtils.isEmpty(url) ? null : new IoUtils(url);
    }
}
