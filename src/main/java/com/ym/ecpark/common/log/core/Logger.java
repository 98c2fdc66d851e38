package com.ym.ecpark.common.log.core;

import android.util.Log;

import app.log.FileLogger;
import app.log.LogCallback;

/**
 * The app's log: each entry goes to logcat and, when the config enables it, to the log files
 * through FileLogger. Levels: error 2, warn 3, info 4, debug 5; log writes at info. An entry passes
 * a threshold (level, console level, file level) when its level is at most the threshold.
 */
public class Logger {

    private static final int DEBUG = 5;
    private static final int INFO = 4;
    private static final int WARN = 3;
    private static final int ERROR = 2;

    private static volatile Logger instance;

    private volatile LogConfig config;
    private FileLogger fileLogger;

    private Logger() {
    }

    public static Logger getInstance() {
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }
        return instance;
    }

    public synchronized void init(LogConfig config) {
        setConfig(config);
    }

    public LogConfig getConfig() {
        return config;
    }

    /**
     * Takes the new config; the file log starts or stops as it says.
     */
    public synchronized void setConfig(LogConfig config) {
        this.config = config;
        boolean fileOn = config != null && config.isFileEnabled() && config.getContext() != null;
        if (fileOn && fileLogger == null) {
            fileLogger = new FileLogger(config.getContext());
            fileLogger.start();
        } else if (!fileOn && fileLogger != null) {
            fileLogger.stop();
            fileLogger = null;
        }
    }

    /**
     * Clears the log files past their age and reports to the callback; with no file log it
     * reports an error.
     */
    public void addCallback(LogCallback callback) {
        FileLogger logger = fileLogger;
        if (logger == null) {
            if (callback != null) {
                callback.onError(500, "file log off");
            }
            return;
        }
        logger.clearExpiredLogs(callback);
    }

    public void log(String tag, String msg) {
        write(INFO, tag, msg);
    }

    public void debug(String tag, String msg) {
        write(DEBUG, tag, msg);
    }

    public void warn(String tag, String msg) {
        write(WARN, tag, msg);
    }

    public void error(String tag, String msg) {
        write(ERROR, tag, msg);
    }

    private void write(int level, String tag, String msg) {
        LogConfig config = this.config;
        if (config == null) {
            Log.println(priority(level), tag, String.valueOf(msg));
            return;
        }
        if (level > config.getLevel()) {
            return;
        }
        if (config.isConsoleEnabled() && level <= config.getConsoleLevel()) {
            Log.println(priority(level), tag, String.valueOf(msg));
        }
        FileLogger logger = fileLogger;
        if (logger != null && level <= config.getFileLevel()) {
            logger.write(tag, msg);
        }
    }

    private static int priority(int level) {
        switch (level) {
            case DEBUG:
                return Log.DEBUG;
            case WARN:
                return Log.WARN;
            case ERROR:
                return Log.ERROR;
            default:
                return Log.INFO;
        }
    }
}
