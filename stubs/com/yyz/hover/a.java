package com.yyz.hover;

import android.content.Context;

import com.yyz.hover.i.b;

/**
 * Stand-in for the Hover image library's obfuscated entry (the app calls it a): f() the shared
 * instance, g(context, threads) to set up, i(millis) the network timeout, j(request) to load, b()
 * to free the memory cache. It hands on to Hover.
 */
public class a {
    private static final a instance = new a();

    public static a f() {
        return instance;
    }

    public void g(Context context, int threads) {
        Hover.getInstance().init(context, threads);
    }

    public void i(int millis) {
        Hover.getInstance().setTimeout(millis);
    }

    public void j(b request) {
        Hover.getInstance().load(request.url, request.d, 0, request.c, null, null, request.b);
    }

    public void b() {
        Hover.getInstance().clearMemoryCache();
    }
}
