/*
 * Reports whether a bitmap load by URL succeeded or failed; ImageLoader passes null for the view.
 */
package app.image.picasso;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadCallback {

    void onLoadSucceeded(String url, View view, Bitmap bitmap);

    void onLoadFailed(String url, View view, Throwable e);
}
