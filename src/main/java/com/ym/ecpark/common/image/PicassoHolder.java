/*
 * Lazily builds one process-wide Picasso from the application context and returns that same
 * instance to every caller.
 */
package com.ym.ecpark.common.image;

import com.squareup.picasso3.Picasso;
import app.context.AppContextHolder;

public class PicassoHolder {

    private PicassoHolder() {
    }

    /**
     * volatile makes the double-checked locking publish a fully built Picasso.
     */
    private static volatile Picasso picasso;

    public static Picasso getPicasso() {
        if (picasso == null) {
            synchronized (PicassoHolder.class) {
                if (picasso == null) {
                    // Throwing before assignment leaves picasso null, so a later call tries the
                    // build again.
                    if (AppContextHolder.getAppContext() == null) {
                        throw new IllegalStateException("context == null");
                    }
                    picasso = new Picasso.Builder(AppContextHolder.getAppContext()).build();
                }
            }
        }
        return picasso;
    }

}
