/*
 * Lazily creates one shared RxJavaCallAdapterFactory with double-checked locking on a volatile
 * field, so every caller of getFactory gets the same instance.
 */
package app.network.retrofit;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RxAdapterHolder {

    private static volatile RxJavaCallAdapterFactory factory;

    private RxAdapterHolder() {
    }

    public static RxJavaCallAdapterFactory getFactory() {
        if (factory == null) {
            synchronized (RxAdapterHolder.class) {
                if (factory == null) {
                    factory = RxJavaCallAdapterFactory.create();
                }
            }
        }
        return factory;
    }
}
