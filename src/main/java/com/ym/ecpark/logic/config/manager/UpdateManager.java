/*
 * Checks for a newer app version, decides whether to prompt, shows an update dialog and downloads
 * and installs the APK. requestUpdate asks the config manager for version info and limits repeat
 * prompts for type 1 updates. It then calls showUpdateDialog, which stores versionInfo and builds
 * the dialog. Its buttons lead to showDownloadingState, which caches the progress views and starts
 * downloadApk. OkHttp streams the file into the external cache through a progress-reporting body,
 * and UI updates go back to the main thread. updateDialog is shared state: dismissDialog clears
 * it, and the download callbacks check it before touching views, so showUpdateDialog must run
 * before any download.
 */
package com.ym.ecpark.logic.config.manager;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ym.ecpark.xmall.R;
import com.ym.ecpark.common.dialog.LevelDialog;
import com.ym.ecpark.common.dialog.LevelDialogManager;
import com.ym.ecpark.common.helper.PrefsHelper;
import com.ym.ecpark.common.utils.DateUtils2;
import com.ym.ecpark.common.utils.DialogBuilder;
import com.ym.ecpark.common.utils.DialogUtils2;
import com.ym.ecpark.common.utils.DisplayUtils;
import com.ym.ecpark.common.utils.ResourceHelper;
import com.ym.ecpark.common.utils.ToastUtils;
import com.ym.ecpark.common.utils.VersionUtils;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.logic.config.bean.UpdateVersionInfo;
import com.yyz.hover.Hover;
import com.yyz.hover.HoverLoadPolicy;
import com.yyz.hover.io.IoUtils;

import com.ym.ecpark.logic.base.AppContext;
import app.context.AppContextHolder;
import app.net.ApiLogic;

import com.ym.ecpark.common.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 检查升级
 */
public class UpdateManager extends ApiLogic {
    private UpdateVersionInfo versionInfo;
    private LevelDialog updateDialog;
    private TextView percentText;
    private View progressIndicator;
    private ProgressBar progressBar;
    private int progressPercent;
    private int textTopMargin = 0;
    private int progressBarWidth;
    private TextView retryButton;
    private Dialog loadingDialog;
    /**
     * Posts progress and failure UI work from OkHttp worker threads onto the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    //关闭
    private View.OnClickListener dismissClickListener = v -> dismissDialog();
    /**
     * Static, so the value read by the most recently constructed instance applies to all; when
     * true, requestUpdate skips both the max-prompt-count and the same-day checks.
     */
    public static boolean tipsEnabled;

    public UpdateManager() {
        PrefsHelper prefsHelper = new PrefsHelper(AppContextHolder.getAppContext(), "test", 1);
        tipsEnabled = prefsHelper.getBoolean("isEnableTips");
    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        // Uses versionInfo stored by showUpdateDialog, so a download can only start after that
        // method has run.
        final Request request = new Request.Builder()
                .url(versionInfo.getUrl())
                .build();

        // Called on the OkHttp thread for each read of the wrapped body: 5,000,000 of 20,000,000
        // bytes gives 25; an unknown length (-1) gives 0. A post is skipped when the percent is 0
        // or equals the bar's current value, which limits main-thread work.
        final ProgressListener progressListener = (bytesRead, contentLength, done) -> {
            progressPercent = contentLength > 0 ? (int) (bytesRead * 100 / contentLength) : 0;
            if (progressPercent == progressBar.getProgress() || progressPercent == 0) {
                return;
            }
            mainHandler.post(progressUpdater);
        };

        // The network interceptor replaces the response body, so every byte the read loop in
        // onResponse consumes passes through ProgressResponseBody and drives the listener.
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(chain -> {
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), progressListener))
                            .build();
                }).build();

        // Captured before enqueueing, while updateDialog is still set; the callbacks may run after
        // the dialog has been dismissed and cleared.
        final File cacheDir = updateDialog.getContext().getExternalCacheDir();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // If the dialog is still visible, the user gets the retry button; otherwise
                // progress is reset and any queued progressUpdater runs are dropped so nothing
                // redraws stale views.
                if (updateDialog != null && updateDialog.isShowing()) {
                    percentText.post(() -> {
                        showRetryState();
                        ToastUtils.show(AppContextHolder.getActivity(), R.string.update_fail);
                    });
                } else {
                    mainHandler.post(() -> {
                        resetProgress();
                        mainHandler.removeCallbacks(progressUpdater);
                        ToastUtils.show(AppContextHolder.getActivity(), R.string.update_fail);
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                // Read chunk size for copying the body into the file.
                byte[] buf = new byte[8096];
                int len = 0;
                FileOutputStream fos = null;
                // Every download uses the same file name in the external cache dir, so each
                // attempt replaces the previous APK.
                File file = new File(cacheDir, "tmp.apk");

                try {
                    file.delete();//删除之前的文件
                    fos = new FileOutputStream(file);
                    // A non-2xx response is turned into an IOException so it reaches the same
                    // retry handling as network errors; the empty file opened above stays behind.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    // May be -1 when the server sends no length; the loop condition handles that
                    // case separately.
                    long total = response.body().contentLength();
                    long sum = 0;
                    int exceptionCount = 0;

                    //读取不到数据或超时时重试，累计超过8次则失败
                    do {
                        try {
                            len = is.read(buf);
                            if (len > 0) {
                                fos.write(buf, 0, len);
                                fos.flush();
                                sum += len;
                                continue;
                            }
                            if (exceptionCount >= 8) {
                                throw new IOException();
                            }
                        } catch (IOException e) {
                            if (e instanceof SocketTimeoutException) {
                                if (exceptionCount >= 8) {
                                    throw e;
                                }
                            } else {
                                throw e;
                            }
                        }
                        exceptionCount++;
                    } while (total > sum || (total < 0 && len != -1));
                } catch (Throwable e) {
                    try {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        if (updateDialog != null && updateDialog.isShowing()) {
                            percentText.post(() -> {
                                showRetryState();
                                ToastUtils.show(AppContextHolder.getActivity(), R.string.update_fail);
                            });
                        } else {
                            mainHandler.post(() -> {
                                resetProgress();
                                mainHandler.removeCallbacks(progressUpdater);
                                ToastUtils.show(AppContextHolder.getActivity(), R.string.update_fail);
                            });
                        }
                        return;
                    }
                }

                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The user dismissed the dialog during the download, so the installer is not
                // launched.
                if (updateDialog == null) {
                    return;
                }
                try {
                    // Called on the OkHttp thread; if launching the installer fails, a toast
                    // reports it and the dialog is still updated below.
                    installApk(file);
                } catch (Exception e) {
                    ToastUtils.show(updateDialog.getContext(), R.string.update_open_app_fail);
                    e.printStackTrace();
                }
                percentText.post(() -> {
                    // For update type 2 the dialog stays open with an install button, so the user
                    // can reopen the installer; other types reset progress and close the dialog.
                    if (versionInfo.getUpdateType() == 2) {
                        showInstallState(file);
                    } else {
                        resetProgress();
                        dismissDialog();
                    }
                });

            }
        });
    }

    /**
     * Opens the system package installer for the downloaded APK; it relies on updateDialog being
     * non-null for its context.
     */
    private void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is added because the dialog's context is not guaranteed to be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(updateDialog.getContext(),
                    updateDialog.getContext().getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        updateDialog.getContext().startActivity(intent);
    }

    /**
     * Returns the bar, indicator and percent label to their starting position: indicator at 5dp,
     * label at left margin 0. This is needed because progressUpdater only ever moves them forward.
     */
    private void resetProgress() {
        if (updateDialog == null) return;
        progressBar.setProgress(0);
        FrameLayout.LayoutParams indicatorParam = (FrameLayout.LayoutParams) progressIndicator.getLayoutParams();
        indicatorParam.setMargins(DisplayUtils.dp2px(updateDialog.getContext(), 5.0F), 0, 0, 0);
        progressIndicator.setLayoutParams(indicatorParam);
        LinearLayout.LayoutParams textParam = (LinearLayout.LayoutParams) percentText.getLayoutParams();
        textParam.setMargins(0, textTopMargin, 0, textTopMargin);
        percentText.setText("0%");
    }

    /**
     * 显示下载状态
     */
    private void showDownloadingState() {
        // Swaps the description for the progress layout and caches the view references and sizes.
        // progressUpdater, resetProgress and showRetryState use them, so they must be set before
        // downloadApk starts.
        updateDialog.findViewById(R.id.update_text).setVisibility(View.GONE);
        updateDialog.findViewById(R.id.update_download_state_layout).setVisibility(View.VISIBLE);
        percentText = updateDialog.findViewById(R.id.update_download_percent);
        progressIndicator = updateDialog.findViewById(R.id.update_progress_indicator);
        progressBar = updateDialog.findViewById(R.id.update_download_progress);
        textTopMargin = DisplayUtils.dp2px(updateDialog.getContext(), 10.0F);
        // Track width used to position the indicator: on a 1080px screen at density 3 this is 1080
        // - 270 = 810px.
        progressBarWidth = DisplayUtils.getScreenWidth(updateDialog.getContext()) - DisplayUtils.dp2px(updateDialog.getContext(), 90.0F);
        downloadApk();
    }

    /**
     * Main-thread step that mirrors progressPercent into the bar, label and indicator position.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (updateDialog == null) return;
            percentText.setText(progressPercent + "%");
            progressBar.setProgress(progressPercent);
            // With width 810 and 25%, the indicator goes to round(202.5) = 203px and the label to
            // round(202.5 - 30) = 173px, 10dp to the left.
            int indicatorLeft = Math.round(progressBarWidth / 100F * progressPercent);
            int textLeft = Math.round(progressBarWidth / 100F * progressPercent - DisplayUtils.dp2px(updateDialog.getContext(),
                    10.0F));
            FrameLayout.LayoutParams indicatorParam = (FrameLayout.LayoutParams) progressIndicator.getLayoutParams();
            LinearLayout.LayoutParams textParam = (LinearLayout.LayoutParams) percentText.getLayoutParams();
            // Margins only grow, so late or out-of-order posts never pull the indicator or label
            // backwards.
            if (textLeft > textParam.leftMargin) {
                textParam.setMargins(textLeft, textTopMargin, 0, textTopMargin);
            }
            if (indicatorLeft > indicatorParam.leftMargin) {
                indicatorParam.setMargins(indicatorLeft, 0, 0, 0);
                progressIndicator.setLayoutParams(indicatorParam);
            }
        }
    };

    /**
     * 显示重新下载状态，当下载出现异常或者网络请求失败时
     */
    private void showRetryState() {
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setText(R.string.update_retry);
        // Restarting the download keeps the current dialog and views; type 1 turns the button into
        // a cancel button, while other types hide it so the dialog can't be left.
        retryButton.setOnClickListener(v -> {
            downloadApk();
            if (versionInfo.getUpdateType() == 1) {
                //小版本更新可以取消
                retryButton.setOnClickListener(dismissClickListener);
                retryButton.setText(R.string.update_cancel);
            } else {
                //强制更新，不能取消
                v.setVisibility(View.GONE);
            }
        });
        resetProgress();
    }

    /**
     * 显示安装
     */
    private void showInstallState(final File file) {
        // Same view id as retryButton, so this replaces the retry text and listener with an
        // install action for the already downloaded file.
        TextView installButton = updateDialog.findViewById(R.id.update_install_bt);
        installButton.setVisibility(View.VISIBLE);
        installButton.setText(R.string.update_install);
        installButton.setOnClickListener(v -> installApk(file));
    }

    private void showNormalLayout() {
        updateDialog.findViewById(R.id.update_text).setVisibility(View.VISIBLE);
        updateDialog.findViewById(R.id.update_download_state_layout).setVisibility(View.GONE);
    }

    /**
     * Clearing updateDialog tells in-flight download callbacks to skip UI work, and makes the next
     * showUpdateDialog build a new dialog.
     */
    public void dismissDialog() {
        if ((updateDialog != null) && updateDialog.isShowing()) {
            LevelDialogManager.getInstance().dismiss(updateDialog);
            updateDialog = null;
        }
    }

    protected void hideLoadingDialog() {
        if (loadingDialog != null) {
            DialogUtils2.dismissSafely(loadingDialog);
        }
    }

    protected void showLoading() {
        showLoadingMessageRes(R.string.dialog_loading);
    }

    protected void showLoadingMessageRes(int resId) {
        showLoadingMessage(ResourceHelper.getInstance().getString(resId));
    }

    /**
     * The dialog is created once with the first message; later calls reuse it and don't apply a
     * different msg.
     */
    protected void showLoadingMessage(String msg) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils2.createMessageDialog(AppContextHolder.getActivity(), msg);
        }
        DialogUtils2.showSafely(loadingDialog);
    }

    /**
     * 显示升级详情
     */
    public void showUpdateDialog(UpdateVersionInfo versionInfo) {
        if (versionInfo == null) {
            return;
        }
        // versionInfo is replaced even when a dialog is already showing, so a download started
        // later uses the newest info.
        this.versionInfo = versionInfo;
        if ((updateDialog != null) && updateDialog.isShowing()) {
            return;
        }

        // A dialog that exists but isn't showing is reused and reconfigured below rather than
        // recreated.
        if (updateDialog == null) {
            ViewGroup rootView = (ViewGroup) AppContextHolder.getActivity().getWindow().getDecorView();
            updateDialog = new LevelDialog(rootView, R.layout.dialog_update);
        }

        int level = versionInfo.getUpdateLevel();
        int type = versionInfo.getUpdateType();

        //处理点击事件穿透
        updateDialog.findViewById(R.id.update_layout).setOnClickListener(null);

        retryButton = updateDialog.findViewById(R.id.update_install_bt);

        //更新详情
        TextView details = updateDialog.findViewById(R.id.update_details);
        details.setMovementMethod(ScrollingMovementMethod.getInstance());
        details.setText(versionInfo.getDescription());

        showNormalLayout();
        //封面图
        ImageView cover = updateDialog.findViewById(R.id.update_color_bg);
        // Level 1 shows the cover-image layout with the version at the bottom; other levels show a
        // thin header with the version at the top.
        if (level == 1) {
            updateDialog.findViewById(R.id.update_color_bg_layout).setVisibility(View.VISIBLE);
            updateDialog.findViewById(R.id.update_color_bg_v).setVisibility(View.GONE);
            updateDialog.findViewById(R.id.update_version).setVisibility(View.GONE);
            TextView bottomTitle = updateDialog.findViewById(R.id.update_bottom_title);
            bottomTitle.setText("V" + versionInfo.getVersion());
            // Cover width is screen width minus 60dp; at 1080px and density 3 that is 900px,
            // giving height 450 for level 1 and (int)(900 / 4.7) = 191 otherwise.
            int bgWidth = DisplayUtils.getScreenWidth(updateDialog.getContext()) - DisplayUtils.dp2px(updateDialog.getContext(), 60.0F);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cover.getLayoutParams();
            params.height = bgWidth / 2;
            cover.setImageResource(R.drawable.update_default_cover);

        } else {
            updateDialog.findViewById(R.id.update_color_bg_layout).setVisibility(View.GONE);
            updateDialog.findViewById(R.id.update_color_bg_v).setVisibility(View.VISIBLE);
            TextView topTitle = updateDialog.findViewById(R.id.update_version);
            topTitle.setVisibility(View.VISIBLE);
            topTitle.setText("V" + versionInfo.getVersion());
            int bgWidth = DisplayUtils.getScreenWidth(updateDialog.getContext()) - DisplayUtils.dp2px(updateDialog.getContext(), 60.0F);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cover.getLayoutParams();
            params.height = (int) (bgWidth / 4.7);
            cover.setImageResource(R.drawable.update_none_pic);
        }
        // Types 2 and 3 get a single update button with no way to dismiss; any other type gets the
        // "later" and "update" pair.
        if (type == 2 || type == 3) {
            retryButton.setVisibility(View.GONE);
            updateDialog.findViewById(R.id.update_later_bt).setVisibility(View.GONE);
            updateDialog.findViewById(R.id.update_update_bt).setVisibility(View.GONE);

            TextView updateBt = updateDialog.findViewById(R.id.update_button);
            // Expected as two hex colours joined by "-", such as "FF0000-00FF00"; the custom
            // gradient is used only at level 1 with exactly two parts. Otherwise, or if parsing
            // throws, the finally block falls back to the default gradient.
            String colorStr = versionInfo.getUpdateBtnColor();
            String[] colors = null;
            if (StringUtils.isNotEmpty(colorStr)) {
                colors = colorStr.split("-");
            }
            int[] gradientColor = null;
            try {
                if (colors != null && colors.length == 2) {
                    if (level == 1) {
                        gradientColor = new int[]{Color.parseColor("#" + colors[0]), Color.parseColor("#" + colors[1])};
                    }
                }
            } catch (Exception e) {
                //颜色解析失败时使用默认渐变色
            } finally {
                if (gradientColor == null) {
                    gradientColor = new int[]{Color.parseColor("#FFA600"), Color.parseColor("#FF6602")};
                }
            }

            GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColor);
            background.setCornerRadius(60);
            updateBt.setBackground(background);
            updateBt.setVisibility(View.VISIBLE);
            updateBt.setOnClickListener(v -> showDownloadingState());

            // The cover image is fetched only at level 1; requestUpdate has already passed the
            // same URL to Hover.loadUrl, and the default cover shows until it loads.
            if (level == 1 && StringUtils.isNotEmpty(versionInfo.getImportantForceUrl())) {
                IoUtils loadRequest = IoUtils.create(versionInfo.getImportantForceUrl());
                if (loadRequest != null) {
                    loadRequest.target = cover;
                    loadRequest.placeholderRes = R.drawable.update_default_cover;
                    loadRequest.policy = HoverLoadPolicy.CACHE_OR_NET;
                    Hover.getInstance().submitTask(loadRequest);
                }
            }
        } else {
            updateDialog.findViewById(R.id.update_button).setVisibility(View.GONE);
            // Here the retry button view acts as a second dismiss control alongside the "later"
            // button.
            retryButton.setVisibility(View.VISIBLE);

            //以后再说
            retryButton.setOnClickListener(dismissClickListener);

            View updateButton = updateDialog.findViewById(R.id.update_update_bt);
            updateButton.setVisibility(View.VISIBLE);
            updateButton.setOnClickListener(v -> showDownloadingState());

            View cancelButton = updateDialog.findViewById(R.id.update_later_bt);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(v -> dismissDialog());

            if (level == 1 && StringUtils.isNotEmpty(versionInfo.getImportantWeakUrl())) {
                IoUtils loadRequest = IoUtils.create(versionInfo.getImportantWeakUrl());
                if (loadRequest != null) {
                    loadRequest.target = cover;
                    loadRequest.placeholderRes = R.drawable.update_default_cover;
                    loadRequest.policy = HoverLoadPolicy.CACHE_OR_NET;
                    Hover.getInstance().submitTask(loadRequest);
                }
            }
        }

        // Shown through LevelDialogManager with level 0; a failure to show is only printed.
        if (!updateDialog.isShowing()) {
            try {
                LevelDialogManager.getInstance().show(0, updateDialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检查更新,可手动触发，需要提示loading
     */
    public void checkUpdate() {
        // Force mode: shows loading and results and ignores the prompt limits; manual is false, so
        // the server's update type is kept.
        requestUpdate(true, false);
    }

    /**
     * @param force  是否显示loading并提示检查结果，同时不受提示次数限制
     * @param manual 是否按每次都提示的强制更新处理
     */
    public void requestUpdate(final boolean force, final boolean manual) {
        // The loading dialog appears only for forced checks; background checks stay silent on
        // failure.
        if (force) {
            showLoading();
        }
        AppContext.getInstance().getConfigManager().checkForUpdate(new UpdateCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (force) {
                    hideLoadingDialog();
                    DialogUtils2.showMessage(AppContextHolder.getActivity(), message);
                }
            }

            @Override
            public void onSuccess(UpdateVersionInfo versionInfo) {
                if (force) {
                    hideLoadingDialog();
                }
                // With no version info the check ends silently, even in force mode where only the
                // loading dialog is hidden.
                if (versionInfo == null) {
                    return;
                }
                // Both cover images are preloaded so the dialog can show them from cache.
                String strForce = versionInfo.getImportantForceUrl();
                if (StringUtils.isNotEmpty(strForce)) {
                    Hover.getInstance().loadUrl(strForce);
                }

                String strWeak = versionInfo.getImportantWeakUrl();
                if (StringUtils.isNotEmpty(strWeak)) {
                    Hover.getInstance().loadUrl(strWeak);
                }

                String versionName = versionInfo.getVersion();
                //过滤异常数据
                if (TextUtils.isEmpty(versionName)) {
                    return;
                }
                if (manual) {
                    // Manual mode forces type 3, which gives the single-button layout and bypasses
                    // the count limits, since only type 1 is limited.
                    versionInfo.setUpdateType(3);
                }

                // The dialog appears only when compareVersion returns -1 for the local
                // UrlConfig.apiVersion against the server version; any other result counts as
                // already current.
                if (VersionUtils.compareVersion(UrlConfig.apiVersion, versionName) == -1) {
                    //当小版本更新时才会判断次数控制
                    if (versionInfo.getUpdateType() == 1 && !force) {
                        if (versionName.equals(AppContext.getInstance().getConfigManager().getLastAlertVersion())) {
                            //当前获取到的版本时，判断最大提示次数
                            if (AppContext.getInstance().getConfigManager().getAlertTimes() >= versionInfo.getAlertMaxTimes() && !tipsEnabled) {
                                return;
                            }
                        } else {
                            // The counter is reset before the same-day check, so a new version
                            // seen on the day of an earlier alert is suppressed until the next
                            // day.
                            AppContext.getInstance().getConfigManager().setLastAlertVersion(versionName);
                            AppContext.getInstance().getConfigManager().setAlertTimes(0);
                        }
                        //判断是否是同一天
                        boolean isSameDay = DateUtils2.isSameDay(AppContext.getInstance().getConfigManager().getLastAlertTime());
                        if (isSameDay && !tipsEnabled) {
                            //同一天不提示
                            return;
                        }
                        // Time and count are recorded before the dialog is shown, so a prompt
                        // counts even if the dialog fails to appear.
                        AppContext.getInstance().getConfigManager().setLastAlertTime(System.currentTimeMillis());
                        int times = AppContext.getInstance().getConfigManager().getAlertTimes();
                        AppContext.getInstance().getConfigManager().setAlertTimes(times + 1);
                    }
                    showUpdateDialog(versionInfo);
                } else {
                    // Only forced checks tell the user they already have the latest version.
                    if (force) {
                        DialogBuilder builder = new DialogBuilder(AppContextHolder.getActivity());
                        builder.setMessage(ResourceHelper.getInstance().getString(R.string.update_already_latest));
                        DialogUtils2.showSimpleDialog(AppContextHolder.getActivity(), builder);
                    }
                }
            }
        });
    }

    /**
     * Receives cumulative bytes read, the body's declared length (-1 if unknown) and whether the
     * source is exhausted.
     */
    interface ProgressListener {
        void onProgress(long bytesRead, long contentLength, boolean done);
    }

    /**
     * Delegates type and length to the original body, but its source counts bytes as they are read
     * and reports each read to the listener.
     */
    private class ProgressResponseBody extends ResponseBody {
        private final ResponseBody originalBody;
        private final ProgressListener progressListener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody originalBody, ProgressListener progressListener) {
            this.originalBody = originalBody;
            this.progressListener = progressListener;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                // Running total for this source; it counts only bytes actually read, and a -1
                // end-of-stream adds nothing.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // read() returns the number of bytes read, or -1 if this source is exhausted.
                    totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                    // Fires on every read, including the final -1 read, with done set only then.
                    progressListener.onProgress(totalBytesRead, originalBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }

        @Override
        public MediaType contentType() {
            return originalBody.contentType();
        }

        @Override
        public long contentLength() {
            return originalBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // The buffered source is created once and cached, so repeated source() calls share one
            // buffer and one byte counter over the original stream.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(originalBody.source()));
            }
            return bufferedSource;
        }
    }
}
