/*
 * Writes named log entries to dated text files on a background HandlerThread and deletes day
 * directories older than a configured age. start creates the worker thread and its handler. write
 * and clearExpiredLogs post work to that handler and do nothing before start or after stop.
 * writeLog builds the directory from the shared LogConfig and keeps the current file name for each
 * log name in preferences. It rolls over to a new indexed file when the size limit is near and
 * puts a device header at the top of each new file. Cleanup results go back to a LogCallback on
 * the main thread.
 */
package app.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.ym.ecpark.common.log.core.LogConfig;
import app.log.util.DateUtils;
import app.log.util.DeviceInfo;
import app.log.util.FileUtils;
import com.ym.ecpark.common.helper.PrefsHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileLogger implements Logger {

    /**
     * Used for the version details in the header and to open the preferences that hold the current
     * file names.
     */
    private Context context;
    private String LINE_FEED = "\n";
    // 主线程
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Worker thread and its handler; both are null before start and after stop, and write and
     * clearExpiredLogs test handler for that.
     */
    private HandlerThread thread;
    private Handler handler;
    // 新建日志文件时写在文件开头的信息
    private String header;

    /**
     * The header is built once here, so every new file gets the device and version details read at
     * construction time.
     */
    public FileLogger(Context context) {
        this.context = context;
        this.header = buildHeader();
    }

    /**
     * 构建日志标题内容
     */
    private String buildHeader() {
        // Produces text like "model:M ,systemVersion:S ,versionName:V, versionCode:C", then a
        // dashed separator line, each ending in a line feed.
        return new StringBuffer()
                .append("model:")
                .append(DeviceInfo.getModel())
                .append(" ,")
                .append("systemVersion:")
                .append(DeviceInfo.getSystemVersion())
                .append(" ,")
                .append("versionName:")
                .append(DeviceInfo.getVersionName(context))
                .append(", ")
                .append("versionCode:")
                .append(DeviceInfo.getVersionCode(context))
                .append(LINE_FEED)
                .append("---------------------------------")
                .append(LINE_FEED)
                .toString();
    }

    private String getDateString() {
        String fmtDateStr = DateUtils.formatDate(new Date(System.currentTimeMillis()), "yyyyMMdd");
        // Falls back to a fixed day string when formatting gives nothing, so the day directory
        // path still has a date part.
        if (TextUtils.isEmpty(fmtDateStr)) {
            fmtDateStr = "20100101";
        }
        return fmtDateStr;
    }

    /**
     * 从全文件名中解析出索引
     *
     * @param fileName 如:retrofit_0.txt 其中0是索引
     */
    private int parseIndex(String fileName) {
        // Returns -1 for any name it cannot read. "net.txt" has no underscore part and "net_x.txt"
        // fails to parse, so both give -1, which makes writeLog drop the entry.
        int index = -1;
        if (TextUtils.isEmpty(fileName)) return index;
        int extIndex = fileName.lastIndexOf(".");
        if (extIndex < 0 || extIndex >= fileName.length()) return index;
        String fileNoExt = fileName.substring(0, extIndex);
        if (TextUtils.isEmpty(fileNoExt)) return index;
        // Only the last underscore part is read: "retrofit_0.txt" gives 0, and "a_b_2.txt"
        // gives 2.
        String[] splits = fileNoExt.split("_");
        if (splits == null || splits.length < 2) return index;
        String indexStr = splits[splits.length - 1];
        if (TextUtils.isEmpty(indexStr)) return index;
        try {
            index = Integer.parseInt(indexStr);
        } catch (Exception e) {
        }
        return index;
    }

    /**
     * Joins baseDir, appName and a separator with nothing in between, so baseDir must already end
     * in a separator; clearExpiredLogs scans this directory.
     */
    private String getDirPath(LogConfig config, String baseDir) {
        if (config == null)
            return null;
        if (TextUtils.isEmpty(baseDir))
            return null;
        return new StringBuffer()
                .append(baseDir)
                .append(config.getAppName())
                .append(File.separator)
                .toString();
    }

    /**
     * Builds baseDir/appName/yyyyMMdd/moduleName/ for the current day; this is where writeLog
     * writes, so each day gets its own directory.
     */
    private String getDayDirPath(LogConfig config, String baseDir) {
        if (config == null)
            return null;
        if (TextUtils.isEmpty(baseDir))
            return null;
        return new StringBuffer()
                .append(baseDir)
                .append(config.getAppName())
                .append(File.separator)
                .append(getDateString())
                .append(File.separator)
                .append(config.getModuleName())
                .append(File.separator)
                .toString();
    }

    /**
     * A formatting error or an empty result gives "no_time" instead of losing the entry.
     */
    private String getTimestamp() {
        Date date = new Date(System.currentTimeMillis());
        String timestamp = null;
        try {
            timestamp = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss");
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(timestamp)) {
            timestamp = "no_time";
        }
        return timestamp;
    }

    /**
     * Both notify methods post to the main looper, so LogCallback methods run on the main thread;
     * a null callback is allowed and ignored.
     */
    private void notifyInternalError(final LogCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(500, "内部错误");
                }
            }
        });
    }

    private void notifySuccess(final LogCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Appends UTF-8 bytes in append mode and never creates the file, so the caller must create it
     * first; IO errors are printed and that entry is lost.
     */
    private void appendToFile(File file, String data) {
        if (file == null) return;
        if (TextUtils.isEmpty(data)) return;
        if (!file.exists()) return;
        try (FileOutputStream fos = new FileOutputStream(file, true)) {
            fos.write(data.getBytes("UTF-8"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread, which keeps the preference read, the rollover and the append for
     * one name from interleaving. The config is read on every call, and the method returns
     * silently if the config or its log directory is missing.
     */
    private void writeLog(String name, String content) {
        if (TextUtils.isEmpty(name)) return;
        if (TextUtils.isEmpty(content)) return;
        LogConfig config = com.ym.ecpark.common.log.core.Logger.getInstance().getConfig();
        if (config == null) return;
        String baseDir = config.getLogDir();
        if (TextUtils.isEmpty(baseDir)) return;
        // The file name is read from preferences, so writes continue in the last file used; when
        // nothing is stored yet, the name becomes name_0.txt.
        String dirPath = getDayDirPath(config, baseDir);

        // 读取SP中的完整文件名
        String fileName = new PrefsHelper(context, config.getPrefsName(), 1).getString(name, "");
        // 如果文件名为空，使用默认文件名
        if (TextUtils.isEmpty(fileName)) {
            // 待写入的文件名初始化
            fileName = new StringBuilder()
                    .append(name)
                    .append("_")
                    .append(0)
                    .append(".txt").toString();
        }
        // 初始化日志内容缓存
        StringBuffer sb = new StringBuffer();
        // 首次写入日志到文件的标志
        boolean firstWrite = false;
        // 构造新文件
        File file = new File(dirPath, fileName);
        // 如果文件存在，判断文件是否超过最大文件大小，如果超过，需要重新命名一个文件
        if (FileUtils.fileExists(file)) {
            // Rollover happens when size + content length + 102400 reaches the maximum size. For
            // example, with a maximum of 1048576, a 950000-byte file and 100 characters give
            // 1052500, so a new file is started.
            long fileSize = FileUtils.getFileSize(file);
            // A size of -1 from FileUtils drops the entry.
            if (fileSize == -1) return;
            // 如果文件超过最大文件大小，新建一个新文件
            if (fileSize + content.length() + 102400L >= config.getMaxFileSize()) {
                // 从文件命名中解析出索引
                int index = parseIndex(fileName);
                // A stored name without a numeric suffix cannot roll over, so the entry is
                // dropped.
                if (index == -1) return;
                index++;
                // For example, net_0.txt becomes net_1.txt, and the header is written because the
                // file is new.
                fileName = new StringBuilder()
                        .append(name)
                        .append("_")
                        .append(index)
                        .append(".txt").toString();
                firstWrite = true;
            } else {
                // 文件未超过最大大小无需创建新文件
                firstWrite = false;
            }
        } else {
            // This branch also runs when the day changes: the stored name is reused in the new
            // day's directory, so the index carries on instead of restarting at 0.
            firstWrite = true;
        }
        // 首次写入时，先创建文件
        if (firstWrite) {
            // A null result from FileUtils.createFile drops the entry; on success the name is
            // saved, so the next write appends to this file.
            file = FileUtils.createFile(dirPath, fileName);
            if (file == null) return;
            // 将创建的文件名写入SP
            new PrefsHelper(context, config.getPrefsName(), 1).putString(name, fileName);
            // 写入日志头
            sb.append(header);
        }

        // Each entry is one line of the form timestamp:content.
        sb.append(getTimestamp())
                .append(":")
                .append(content)
                .append(LINE_FEED);
        // 写入缓存中的内容
        String data = sb.toString();
        // Encryption is applied per write to the whole chunk, header included, so a file holds one
        // ciphertext after another.
        if (config.isEncrypted() && config.getEncryptor() != null) {
            data = config.getEncryptor().encrypt(data);
        }
        appendToFile(file, data);
    }

    @Override
    public void clearExpiredLogs(final LogCallback callback) {
        // Before start or after stop this returns without calling the callback at all.
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogConfig config = com.ym.ecpark.common.log.core.Logger.getInstance().getConfig();
                if (config == null) {
                    notifyInternalError(callback);
                    return;
                }
                String baseDir = config.getLogDir();
                if (TextUtils.isEmpty(baseDir)) {
                    notifyInternalError(callback);
                    return;
                }
                // Scans the app-level directory, whose children are the yyyyMMdd day directories
                // made by getDayDirPath, so whole days are deleted across all modules.
                String dirPath = getDirPath(config, baseDir);
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    notifyInternalError(callback);
                    return;
                }
                if (!dir.isDirectory()) {
                    notifyInternalError(callback);
                    return;
                }
                // 获取目录下的文件
                File[] files = dir.listFiles();
                // An empty or unreadable directory is reported as an error, not as success.
                if (files == null || files.length < 1) {
                    notifyInternalError(callback);
                    return;
                }
                // 过期文件列表
                List<File> expiredFiles = new ArrayList<>();
                // 当前时间
                long currentTimestamp = System.currentTimeMillis();
                // 过期时间
                long expiredDuration = config.getExpireDays() * 24L * 60 * 60 * 1000;
                // Only directories count. Each name is parsed as yyyyMMdd and compared with now,
                // so with expireDays 7 a directory expires once it is more than 604800000 ms old.
                for (File file : files) {
                    if (!file.isDirectory()) {
                        continue;
                    }
                    String dirName = file.getName();
                    if (TextUtils.isEmpty(dirName)) {
                        continue;
                    }
                    // 文件目录以yyyyMMdd命名
                    String pattern = "yyyyMMdd";
                    long fileTimestamp = DateUtils.parseDate(dirName, pattern);
                    if (currentTimestamp - fileTimestamp > expiredDuration) {
                        // 添加到待删除列表
                        expiredFiles.add(file);
                    }
                }

                if (expiredFiles.isEmpty()) {
                    notifySuccess(callback);
                    return;
                }
                // Deletion results are not checked, and success is reported either way.
                for (File expiredFile : expiredFiles) {
                    FileUtils.deleteRecursively(expiredFile);
                }
                notifySuccess(callback);
            }
        });
    }

    @Override
    public void write(final String name, final String content) {
        // Empty input, or a logger that has not been started, is dropped silently. Otherwise the
        // entry is queued on the worker thread and written in posting order.
        if (TextUtils.isEmpty(name)) return;
        if (TextUtils.isEmpty(content)) return;
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                writeLog(name, content);
            }
        });
    }

    @Override
    public void start() {
        // Creates the worker thread named logThread and a handler on its looper; when both already
        // exist the call does nothing. The class-wide lock is the same one stop uses.
        if (thread == null || handler == null) {
            synchronized (FileLogger.class) {
                thread = new HandlerThread("logThread");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
        }
    }

    @Override
    public void stop() {
        synchronized (FileLogger.class) {
            if (thread != null && thread.getLooper() != null) {
                // Looper.quitSafely() lets queued messages run first, so writes still pending at
                // stop are completed.
                thread.getLooper().quitSafely();
            }
            thread = null;
            // After this, write and clearExpiredLogs do nothing until start() is called again.
            handler = null;
        }
    }
}
