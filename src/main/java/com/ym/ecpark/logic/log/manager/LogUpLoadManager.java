/*
 * Packs the app log and selected shared-preference files into a zip and uploads it in 512 KB parts
 * over Wi-Fi, resuming across restarts. register starts listening for connectivity changes and
 * launches the first task. Each task loads or builds an UploadStateInfo, obtains a fileId from the
 * server, then sends parts from the saved partId, persisting progress in UploadStateStore after
 * each part. The connectivity receiver flips the shared PauseToken when Wi-Fi drops or returns,
 * and restarts a task once Wi-Fi is back. The uploading flag limits this to one task at a time.
 */
package com.ym.ecpark.logic.log.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.ym.ecpark.common.helper.TaskHelper;
import com.ym.ecpark.common.utils.DateUtils2;
import com.ym.ecpark.common.utils.NetworkUtil;
import com.ym.ecpark.common.utils.SystemUtil;
import com.ym.ecpark.common.utils.ZipUtils;
import com.ym.ecpark.logic.user.bean.UserInfo;

import app.context.AppContextHolder;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.common.crash.CrashReporter;
import com.ym.ecpark.common.log.core.LogConfig;
import com.ym.ecpark.common.log.core.Logger;
import app.net.ApiLogic;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LogUpLoadManager extends ApiLogic {
    /**
     * Passed to each PauseRequestBody through uploadPart; in this class only the connectivity
     * receiver changes it.
     */
    private PauseToken pauseToken;
    /**
     * Created in register, which runs before any task this class starts.
     */
    private LogUploadClient uploader;
    /**
     * True between a completed register and the matching unregister; it stops a second register
     * from repeating the setup.
     */
    private boolean registered;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * This flag guards against starting a second upload. It is set before the task is posted,
     * read by the receiver and cleared inside the posted task, so it is volatile.
     */
    private volatile boolean uploading;
    /**
     * Holds the one upload in progress. If a saved state exists when a task starts, the task
     * resumes it instead of repacking.
     */
    private UploadStateStore stateStore;

    /**
     * Returns the instance built by the holder class on first access; the JVM initialises that
     * class once.
     */
    public static LogUpLoadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final LogUpLoadManager INSTANCE = new LogUpLoadManager();
    }

    public LogUpLoadManager() {
        pauseToken = new PauseToken();
        registered = false;
        uploading = false;
        stateStore = new UploadStateStore();
    }

    /**
     * Returns at once without Wi-Fi or while another task runs. Otherwise it sets uploading before
     * posting, so a call arriving meanwhile sees the flag. Each return path of the posted task
     * clears uploading again.
     */
    private void startUploadTask(Context context){
        if (!NetworkUtil.isWifiAvailable(context)) {
            Logger.getInstance().log("LogUpLoadManager:", "当前环境wifi不可用，不上传日志");
            return;
        }
        if (uploading) {
            Logger.getInstance().log("LogUpLoadManager:", "已经在上传文件中了，不重复开启任务");
            return;
        }
        uploading = true;
        TaskHelper.execute(1, new Runnable() {
            @Override
            public void run() {
                // Without user info nothing is packed or sent, and any saved state is left for a
                // later start.
                UserInfo userInfo = AppContext.getInstance().getUserManager().getUserInfo();
                if (userInfo == null) {
                    uploading = false;
                    return;
                }
                // A non-null state is an interrupted upload: packing is skipped and the saved
                // file, fileId and partId are reused.
                UploadStateInfo uploadStateInfo = stateStore.load();
                if (uploadStateInfo == null) {
                    // packLogFiles returns null when a directory, the config or its URL is
                    // missing, or when packing fails, and that ends the task here.
                    String uploadFilePath = packLogFiles();
                    if (TextUtils.isEmpty(uploadFilePath)){
                        Logger.getInstance().log("LogUpLoadManager:", "log文件为空，不上传");
                        uploading = false;
                        return;
                    }
                    File uploadFile = new File(uploadFilePath);
                    if (!uploadFile.exists()) {
                        Logger.getInstance().log("LogUpLoadManager:", "File为空或者文件不存在");
                        uploading = false;
                        return;
                    }
                    uploadStateInfo = new UploadStateInfo();
                    uploadStateInfo.setFilePath(uploadFilePath);
                    uploadStateInfo.setFirstUploadTime(System.currentTimeMillis());
                    uploadStateInfo.setSenderId(AppContext.getInstance().getUserManager().getUserIdString());
                    uploadStateInfo.setMobile(userInfo.getMobile());
                    // Size, name and hash describe the zip as packed. They are saved with the rest
                    // before any network call, so a resumed task reuses them without recomputing.
                    uploadStateInfo.setSize(uploadFile.length());
                    // The stored name keeps the leading separator: a path ending in /zip/a.zip
                    // gives /a.zip.
                    int index = uploadFilePath.lastIndexOf("/");
                    if (index != -1) {
                        Logger.getInstance().log("LogUpLoadManager:", "裁剪后的文件名是：" + uploadFilePath.substring(index, uploadFilePath.length()));
                    }
                    uploadStateInfo.setFileName(index != -1 ? uploadFilePath.substring(index, uploadFilePath.length()) : uploadFilePath);
                    // A hashing failure is only printed; the state is still saved, without setHash
                    // having been called.
                    try {
                        uploadStateInfo.setHash(FileHasher.getInstance().hashFile(uploadFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.getInstance().log("LogUpLoadManager:", "上传信息：" + uploadStateInfo.toString());
                    stateStore.save(uploadStateInfo);
                }
                // Runs only while no fileId is saved. break makeFile jumps past the give-up lines
                // once a fileId has been stored.
                makeFile:
                if (TextUtils.isEmpty(uploadStateInfo.getFileId())) {
                    Logger.getInstance().log("LogUpLoadManager:", "FileId为空，开始makeFile");
                    int makeFileRetryCount = 0;
                    int maxMakeFileRetry = 2;
                    // Makes two attempts at most. A success response without a non-empty fileId
                    // counts as a failed attempt, the same as an exception.
                    do {
                        try {
                            LogUploadResult result = uploader.createFileMetaInfo(uploadStateInfo);
                            if (result.isSuccess()) {
                                Logger.getInstance().log("LogUpLoadManager:", "makeFile成功");
                                if (result.body != null && !TextUtils.isEmpty(result.body.optString("fileId"))) {
                                    Logger.getInstance().log("LogUpLoadManager:", "获取到fileId:" + result.body.optString("fileId"));
                                    uploadStateInfo.setFileId(result.body.optString("fileId"));
                                    stateStore.save(uploadStateInfo);
                                    break makeFile;
                                } else {
                                    Logger.getInstance().log("LogUpLoadManager:", "没有获取到fileId，继续makeFile");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.getInstance().log("LogUpLoadManager:", "异常，继续makeFile");
                        }
                        makeFileRetryCount++;
                    } while (makeFileRetryCount < maxMakeFileRetry);
                    // The state stays saved, so the next start tries makeFile again with the same
                    // zip.
                    Logger.getInstance().log("LogUpLoadManager:", "服务端请求生成文件超过了重试次数，当前的网络可能有问题，不在继续上传了");
                    uploading = false;
                    return;
                }
                BufferedInputStream inputStream = null;
                try {
                    // Reads the packed zip from its saved path. If the file has been removed, the
                    // open throws and the catch ends the task with the state intact.
                    inputStream = new BufferedInputStream(new FileInputStream(uploadStateInfo.getFilePath()));
                    byte[] buffer = new byte[ 524288 ];
                    // resume from the first part that has not been uploaded yet
                    inputStream.skip((uploadStateInfo.getPartId() - 1) * 524288);
                    int len;
                    // Counts failed attempts for the current part. It is reset after each finished
                    // part, so each part gets at most two tries.
                    int retryNum = 0;
                    // Set only when a 200 response names a non-empty path.
                    boolean isUploadSuccess = false;
                    // Each read yields up to 524288 bytes. The part is copied into an exact-length
                    // array, so the last and shorter part is sent without padding.
                    while ( (len = inputStream.read(buffer)) > -1 ) {
                        byte[] uploadByte = new byte[len];
                        System.arraycopy(buffer, 0, uploadByte, 0, len);
                        boolean isPartDone = false;
                        // Attempts stop once the token is paused, whether before the first try or
                        // between retries.
                        while (!pauseToken.isPaused()) {
                            LogUploadResult result = uploader.uploadPart(uploadByte, uploadStateInfo, pauseToken);
                            // 1002 ends the task but leaves the saved state, so the next start
                            // resumes at this same part.
                            if (result.code == 1002) {
                                Logger.getInstance().log("LogUpLoadManager:", "暂停了，不做后续上传了");
                                uploading = false;
                                return;
                            }
                            // Progress is saved before moving on, so a task that stops after this
                            // point resumes at the next part.
                            if (result.code == 200) {
                                uploadStateInfo.setPartId(uploadStateInfo.getPartId() + 1);
                                stateStore.save(uploadStateInfo);
                                Logger.getInstance().log("LogUpLoadManager:", "分片上传成功:" + result.body);
                                if (result.body != null && !TextUtils.isEmpty(result.body.optString("path"))) {
                                    isUploadSuccess = true;
                                }
                                isPartDone = true;
                                break;
                            }
                            // 413 counts the part as already on the server and advances partId
                            // without resending it.
                            if (result.code == 413) {
                                uploadStateInfo.setPartId(uploadStateInfo.getPartId() + 1);
                                stateStore.save(uploadStateInfo);
                                Logger.getInstance().log("LogUpLoadManager:", "分片已存在，不做上传了");
                                isPartDone = true;
                                break;
                            }
                            // 503 drops the saved state, so the next start packs and registers a
                            // new zip.
                            if (result.code == 503) {
                                stateStore.clear();
                                Logger.getInstance().log("LogUpLoadManager:", "分片上传过期了，需要重新上传了");
                                uploading = false;
                                return;
                            }
                            // Any other code is a failed attempt. The second failure ends the task
                            // and keeps the state for resuming.
                            if (++retryNum >= 2) {
                                Logger.getInstance().log("LogUpLoadManager:", "超过了重试次数，当前的网络可能有问题，不在继续上传了");
                                uploading = false;
                                return;
                            } else {
                                Logger.getInstance().log("LogUpLoadManager:", "重试上传");
                            }
                        }
                        // Reached when the pause loop exits without finishing the part, that is,
                        // when Wi-Fi was lost.
                        if (!isPartDone) {
                            Logger.getInstance().log("LogUpLoadManager:", "暂停了，不做后续上传了");
                            uploading = false;
                            return;
                        }
                        retryNum = 0;
                        Logger.getInstance().log("LogUpLoadManager:", "继续上传 part:" + uploadStateInfo.getPartId());
                    }
                    Logger.getInstance().log("LogUpLoadManager:", "上传结束！！！！！！");
                    // The zip and the saved state are removed once the whole file has been read.
                    // Without a path from the server, the next start packs a new zip.
                    if (isUploadSuccess) {
                        File uploadFile = new File(uploadStateInfo.getFilePath());
                        Logger.getInstance().log("LogUpLoadManager:", "上传结束完整结束了，删除本地上传文件，并且，删除断点记录 filePath = " + uploadFile.getAbsolutePath() );
                        if (uploadFile.exists()) {
                            uploadFile.delete();
                        }
                        stateStore.clear();
                    } else {
                        File uploadFile = new File(uploadStateInfo.getFilePath());
                        if (uploadFile.exists()) {
                            uploadFile.delete();
                        }
                        stateStore.clear();
                    }
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.getInstance().log("LogUpLoadManager:", "io异常,请确认异常");
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                uploading = false;
            }
        });
    }

    /**
     * Deletes the zip entry in the external cache; File.delete removes a directory only when it is
     * empty.
     */
    public void clearZipCache(Context context) {
        if (context == null) {
            return;
        }
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            return;
        }
        String zipPath = cache + File.separator + "zip";
        if (TextUtils.isEmpty(zipPath)) {
            return;
        }
        File file = new File(zipPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Builds a fresh zip and returns its path. It returns null when the context, either cache
     * directory, the logger config or its upload URL is missing, or when anything throws; thrown
     * exceptions are reported to CrashReporter.
     */
    public String packLogFiles() {
        try {
            Context context = AppContextHolder.getAppContext();
            if (context == null) {
                return null;
            }
            File internalCache = context.getFilesDir();
            File externalCache = context.getExternalCacheDir();
            if (internalCache != null && externalCache != null) {
                LogConfig config = Logger.getInstance().getConfig();
                if (config == null) {
                    return null;
                }
                // The config's upload URL is used as the path of the log file that goes into the
                // zip.
                String log = config.getUploadUrl();
                if (TextUtils.isEmpty(log)) {
                    return null;
                }
                String zipPath = externalCache + File.separator + "zip";
                if (TextUtils.isEmpty(zipPath)) {
                    return null;
                }
                File zip = new File(zipPath);
                // A plain file named zip is removed so the directory can be created in its place.
                if (zip.exists() && zip.isFile()) {
                    zip.delete();
                }
                if (!zip.exists()) {
                    zip.mkdirs();
                }
                if (!zip.isDirectory() && !zip.exists()) {
                    return null;
                }
                // Names the zip <userId>_<versionName>_<yyyyMMddHHmmss>.zip, using unlogin when no
                // user id is set; the timestamp is precise to the second.
                String userId = AppContext.getInstance().getUserManager().getUserIdString();
                if (TextUtils.isEmpty(userId)) {
                    userId = "unlogin";
                }
                zipPath = zipPath + File.separator + userId + "_" + SystemUtil.getVersionName(context) + "_" + DateUtils2.formatDate(new Date(System.currentTimeMillis()), "yyyyMMddHHmmss") + ".zip";
                if (TextUtils.isEmpty(zipPath)) {
                    return null;
                }
                List<File> fileList = new ArrayList<>();
                // The shared_prefs directory sits next to the files directory, under the app's
                // data directory.
                String sharePreferenceDirPath = internalCache.getParent() + "/" + "shared_prefs";
                File sharePreferenceDir = new File(sharePreferenceDirPath);
                if (sharePreferenceDir.exists()) {
                    File[] files = sharePreferenceDir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File file, String s) {
                            if (TextUtils.isEmpty(s)) {
                                return false;
                            }
                            // Keeps only preference files whose names contain user, Response or
                            // iauto; the match is case-sensitive.
                            return s.contains("user") || s.contains("Response") || s.contains("iauto");
                        }
                    });
                    if (files != null && files.length > 0) {
                        Collections.addAll(fileList, files);
                    }
                }
                fileList.add(new File(log));
                ZipUtils.zipFiles(fileList, zipPath);
                return zipPath;
            }
            return null;
        } catch (Exception e) {
            CrashReporter.getInstance().reportException(e);
            return null;
        }
    }


    /**
     * On each connectivity change: when Wi-Fi is available it clears the pause flag and starts a
     * task if none is running. When Wi-Fi is lost it sets the flag, which stops the part loop and
     * makes PauseRequestBody throw on its next write.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.getInstance().log("LogUpLoadManager:", "onReceive aciton is :" + intent.getAction());
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (NetworkUtil.isWifiAvailable(context)) {
                    Logger.getInstance().log("LogUpLoadManager:", "wifi可用了");
                    pauseToken.paused = false;
                    if (!uploading) {
                        Logger.getInstance().log("LogUpLoadManager:", "wifi可用,重新启动上传任务");
                        startUploadTask(AppContextHolder.getAppContext());
                    }
                } else {
                    Logger.getInstance().log("LogUpLoadManager:", "wifi不可用了");
                    pauseToken.paused = true;
                }
            }
        }
    }

    /**
     * A pause flag read on other threads by the upload loop and by PauseRequestBody, hence
     * volatile; the outer class sets paused directly.
     */
    public class PauseToken {
        private volatile boolean paused = false;

        public boolean isPaused() {
            return paused;
        }
    }

    /**
     * Does nothing without a context, when already registered, or when no user is logged in.
     * Otherwise it registers the receiver once, creates the upload client and starts a task at
     * once, without waiting for a broadcast.
     */
    public synchronized void register(Context context) {
        if (context == null) {
            return;
        }
        if (!registered) {
            if (!AppContext.getInstance().getUserManager().isLogin()) {
                return;
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            if (connectivityReceiver == null) {
                connectivityReceiver = new ConnectivityReceiver();
                context.registerReceiver(connectivityReceiver, intentFilter);
            }
            uploader = new LogUploadClient();
            registered = true;
            startUploadTask(context);
        }
    }

    /**
     * Stops listening for Wi-Fi, so no new upload starts; one already running finishes, and a
     * later register starts again (resuming from the saved state).
     */
    public synchronized void unregister(Context context) {
        if (context == null || !registered) {
            return;
        }
        if (connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver);
            // Cleared so that a later register creates and registers a new receiver.
            connectivityReceiver = null;
        }
        registered = false;
    }
}
