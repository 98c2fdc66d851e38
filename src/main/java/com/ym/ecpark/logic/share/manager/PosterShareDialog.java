/*
 * Shows a full-screen bottom dialog whose web view loads a poster page, then turns that page into
 * a bitmap to share to WeChat or to save to the public DCIM folder. The constructor builds the
 * dialog, registers the web view with the JavaScript manager and starts the load, and onPageFinish
 * hides the progress bar. Button clicks go through onClick: both the share path and the download
 * path capture the web view via captureScreenshot. After each success, an optional ShareCallback
 * is called in place of the default stat event. close dismisses the dialog and unregisters and
 * destroys the web view, so the instance cannot be reused; cancelling the dialog also runs close.
 */
package com.ym.ecpark.logic.share.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.ym.ecpark.common.utils.BitmapUtils;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.common.utils.ViewUtils;
import com.ym.ecpark.common.wechat.WeChatSdk;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.webview.CustomX5WebView;

import com.ym.ecpark.logic.base.AppContext;

import com.ym.ecpark.common.utils.StringUtils;

import java.io.File;
import java.net.URLEncoder;

public class PosterShareDialog implements View.OnClickListener, CustomX5WebView.RequestStateListener {

    private Dialog dialog;
    private ProgressBar progressBar;
    private CustomX5WebView webView;
    /**
     * Optional; while it is null, a successful share or save logs a stat event instead of calling
     * back.
     */
    private ShareCallback listener;

    public interface ShareCallback {
        void onShared();

        void onSaved();
    }

    public PosterShareDialog(Activity activity, String url) {
        dialog = new Dialog(activity, R.style.BottomDialog);
        dialog.setContentView(R.layout.dialog_share_poster);
        Window w = dialog.getWindow();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        w.setGravity(Gravity.BOTTOM);

        dialog.findViewById(R.id.btn_wx_circle).setOnClickListener(this);
        dialog.findViewById(R.id.btn_download).setOnClickListener(this);
        dialog.findViewById(R.id.btn_close).setOnClickListener(this);
        // Routes back-press or outside-touch cancels through close, so a cancel also unregisters
        // and destroys the web view.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                close();
            }
        });
        progressBar = dialog.findViewById(R.id.web_progress);
        webView = dialog.findViewById(R.id.webView);
        // The web view is registered with the JavaScript manager here, and close unregisters the
        // same view before destroying it.
        webView.setJavascriptBridgeTag(AppContext.getInstance().getJavascriptManager().registerWebView(webView));
        webView.setOnRequestStateListener(this);
        webView.loadUrl(buildPosterUrl(url));
    }

    /**
     * Draws the web view's captured Picture into a new ARGB_8888 bitmap of the picture's size, at
     * 4 bytes per pixel, so a 1080 x 1920 page needs about 8.3 MB. Any Throwable, including
     * OutOfMemoryError, shows a toast and yields null, and both callers then do nothing further.
     */
    private Bitmap captureScreenshot() {
        Bitmap bitmap = null;
        try {
            Picture picture = webView.capturePicture();
            bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            picture.draw(canvas);
        } catch (Throwable t) {
            ToastUtils.show(dialog.getContext(), "生成图片失败!!!");
            if (t instanceof OutOfMemoryError) {
                System.gc();
            }
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Falls back to the default poster page under UrlConfig.h5Host when url is null or empty. It
     * then appends the user id as mid and the UTF-8-encoded nickname unless the URL already
     * carries them. For example, "p.html?a=1" with uid 42 and nickname Li becomes
     * "p.html?a=1&mid=42&nickname=Li".
     */
    private String buildPosterUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = UrlConfig.h5Host + "/frontpage/shareCenter/poster-1.html";
        }

        // The separator is added before mid so mid can be appended directly; the nickname part
        // brings its own "&".
        if (url.contains("?")) {
            url = url + "&";
        } else {
            url = url + "?";
        }

        String uid = AppContext.getInstance().getUserManager().getUserIdString();
        if (!url.contains("mid=")) {
            url = url + "mid=" + uid;
        }
        String nickname = AppContext.getInstance().getUserManager().getUserInfo().getNickname();
        if (StringUtils.isNotEmpty(nickname) && !url.contains("nickname=")) {
            // An encoding failure is only logged, and the nickname is left off the URL.
            try {
                url = url + "&nickname=" + URLEncoder.encode(nickname, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return url;
    }

    /**
     * Writes the bitmap as "<current millis>.jpeg" into the public DCIM directory via BitmapUtils.
     * It then broadcasts a media-scanner request for that file path. A null bitmap means capture
     * failed and already toasted, so the method returns silently.
     */
    private void saveImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (file == null) {
            ToastUtils.show(dialog.getContext(), R.string.save_failed);
            return;
        }
        String path = file.getAbsolutePath();
        if (TextUtils.isEmpty(path)) {
            ToastUtils.show(dialog.getContext(), R.string.save_failed);
            return;
        }
        String name = System.currentTimeMillis() + ".jpeg";
        if (BitmapUtils.saveBitmap(bitmap, path, name)) {
            String filepath = path + File.separator + name;
            dialog.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filepath)));
            ToastUtils.show(dialog.getContext(), R.string.save_success);

            if (listener != null) {
                listener.onSaved();
            } else {
                AppContext.getInstance().getStatManager().trackEvent("btn_poster_save");
            }
        }
    }

    public void close() {
        dialog.dismiss();
        AppContext.getInstance().getJavascriptManager().unregisterWebView(webView);
        webView.destroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The bitmap is recycled as soon as shareImage returns, so shareImage must have
            // finished reading it by then.
            case R.id.btn_wx_circle:
                Bitmap bitmap = captureScreenshot();
                if (bitmap != null) {
                    WeChatSdk.getInstance().shareImage(null, null, bitmap);
                    bitmap.recycle();
                    if (listener != null) {
                        listener.onShared();
                    } else {
                        AppContext.getInstance().getStatManager().trackEvent("btn_share_wechat");
                    }
                }
                break;
            case R.id.btn_download:
                saveImage(captureScreenshot());
                break;
            case R.id.btn_close:
                close();
                break;
        }
    }

    public void setShareCallback(ShareCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onPageStart() {

    }

    /**
     * Hides the loading indicator once the poster page finishes; nothing in this class shows it
     * again.
     */
    @Override
    public void onPageFinish() {
        ViewUtils.setVisibilityIfChanged(progressBar, View.GONE);
    }

    @Override
    public void onError(int code) {

    }

    public void show() {
        dialog.show();
    }
}
