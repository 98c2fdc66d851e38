package com.yyz.hover.i;

import android.text.TextUtils;
import android.widget.ImageView;

import com.yyz.hover.Hover;
import com.yyz.hover.HoverLoadPolicy;

/**
 * Stand-in for the Hover image library's obfuscated load request (the app calls it i.b): a(url)
 * makes one (null for an empty url), d is the target view, c the policy, b the callback; it is
 * loaded with com.yyz.hover.a.f().j(request).
 */
public class b {
    public final String url;
    public ImageView d;
    public HoverLoadPolicy c;
    public Hover.Callback b;

    private b(String url) {
        this.url = url;
    }

    public static b a(String url) {
        return TextUtils.isEmpty(url) ? null : new b(url);
    }
}
