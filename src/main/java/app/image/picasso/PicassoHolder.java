/*
 * Builds one Picasso instance from the application context on first request, using double-checked
 * locking on a volatile field. If the context is not available yet, getPicasso throws
 * IllegalStateException, and a later call tries again.
 */
package app.image.picasso;

import app.context.AppContextHolder;

import com.squareup.picasso3.Picasso;

public class PicassoHolder {

    private static volatile Picasso picasso;

    private PicassoHolder() {
    }

    public static Picasso getPicasso() {
        if (picasso == null) {
            synchronized (PicassoHolder.class) {
                if (picasso == null) {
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
