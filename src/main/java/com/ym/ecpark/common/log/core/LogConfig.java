/*
 * Immutable set of logging settings read by the Logger: three level thresholds, switches for
 * logcat and file output, the application context that locates the log folder, names, ids, size
 * limits and an optional encryptor. The builders hold defaults and hand every field to the private
 * constructor in one step. Builder(LogConfig) copies an existing config, so a few setters can
 * derive a changed one. Logger compares an entry's level against getLevel, getConsoleLevel and
 * getFileLevel, and turns its file output on only when isFileEnabled is true and the context is
 * not null.
 */
package com.ym.ecpark.common.log.core;

import android.content.Context;

import java.io.File;

import app.crypto.Encryptor;

/**
 * What the Logger writes and where: levels for logcat and the file, the folders of the log files
 * and the ids written with them. Built with Builder or LogConfigBuilder.
 */
public class LogConfig {

    private final Context context;
    private final String flavor;
    private final String name;
    private final String deviceId;
    private final String userId;
    private final int level;
    private final int consoleLevel;
    private final int fileLevel;
    private final boolean consoleEnabled;
    private final boolean fileEnabled;
    private final int maxSize;
    private final int maxCount;
    private final int expireDays;
    private final Encryptor encryptor;

    /**
     * Takes every value from the builder, so a built config does not change when the builder is
     * reused.
     */
    private LogConfig(AbstractBuilder<?> builder) {
        context = builder.context;
        flavor = builder.flavor;
        name = builder.name;
        deviceId = builder.deviceId;
        userId = builder.userId;
        level = builder.level;
        consoleLevel = builder.consoleLevel;
        fileLevel = builder.fileLevel;
        consoleEnabled = builder.consoleEnabled;
        fileEnabled = builder.fileEnabled;
        maxSize = builder.maxSize;
        maxCount = builder.maxCount;
        expireDays = builder.expireDays;
        encryptor = builder.encryptor;
    }

    public Context getContext() {
        return context;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Entries below this level are dropped.
     */
    public int getLevel() {
        return level;
    }

    public int getConsoleLevel() {
        return consoleLevel;
    }

    public int getFileLevel() {
        return fileLevel;
    }

    public boolean isConsoleEnabled() {
        return consoleEnabled;
    }

    public boolean isFileEnabled() {
        return fileEnabled;
    }

    public String getAppName() {
        return name;
    }

    public String getModuleName() {
        return flavor;
    }

    /**
     * The folder that holds the app's log folder, ending with a separator.
     */
    public String getLogDir() {
        // With no context, as when the builder was given null, there is no folder and null is
        // returned; getUploadUrl passes that null on.
        if (context == null) {
            return null;
        }
        // For a files folder F this gives F/log/, so a name N puts the app's folder at F/log/N.
        return context.getFilesDir().getAbsolutePath() + File.separator + "log" + File.separator;
    }

    /**
     * The app's log folder, the one the log upload packs.
     */
    public String getUploadUrl() {
        String logDir = getLogDir();
        return logDir == null ? null : logDir + name;
    }

    public String getPrefsName() {
        // Built from the app name: name N gives log_files_N, so distinct names give distinct
        // values.
        return "log_files_" + name;
    }

    public long getMaxFileSize() {
        return maxSize;
    }

    public int getExpireDays() {
        return expireDays;
    }

    public boolean isEncrypted() {
        return encryptor != null;
    }

    public Encryptor getEncryptor() {
        return encryptor;
    }

    /**
     * Setters return B, the concrete builder type, so chained calls on Builder or LogConfigBuilder
     * keep that type up to build().
     */
    @SuppressWarnings("unchecked")
    public abstract static class AbstractBuilder<B extends AbstractBuilder<B>> {
        private Context context;
        private String flavor = "release";
        private String name = "xmall";
        private String deviceId = "";
        private String userId = "";
        /**
         * With the Logger's numbering (error 2, warn 3, info 4, debug 5) these defaults pass only
         * error entries, since an entry passes when its level is at most level; fileLevel 4 only
         * matters once level is raised and file output is enabled, which it is not by default.
         */
        private int level = 2;
        private int consoleLevel = 2;
        private int fileLevel = 4;
        private boolean consoleEnabled = true;
        private boolean fileEnabled = false;
        /**
         * One mebibyte, 1024 * 1024 bytes, per log file.
         */
        private int maxSize = 1048576;
        private int maxCount = 10;
        private int expireDays = 7;
        private Encryptor encryptor;

        AbstractBuilder(Context context) {
            // Keeps the application context rather than the one passed in, so a config built from
            // an activity does not hold on to that activity; null stays null.
            this.context = context == null ? null : context.getApplicationContext();
        }

        /**
         * Copies every field, including the context and encryptor references themselves, so later
         * setters change only the copy's values.
         */
        AbstractBuilder(LogConfig config) {
            context = config.context;
            flavor = config.flavor;
            name = config.name;
            deviceId = config.deviceId;
            userId = config.userId;
            level = config.level;
            consoleLevel = config.consoleLevel;
            fileLevel = config.fileLevel;
            consoleEnabled = config.consoleEnabled;
            fileEnabled = config.fileEnabled;
            maxSize = config.maxSize;
            maxCount = config.maxCount;
            expireDays = config.expireDays;
            encryptor = config.encryptor;
        }

        public B setFlavor(String flavor) {
            this.flavor = flavor;
            return (B) this;
        }

        public B setName(String name) {
            this.name = name;
            return (B) this;
        }

        public B setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return (B) this;
        }

        public B setUserId(String userId) {
            this.userId = userId;
            return (B) this;
        }

        public B setLevel(int level) {
            this.level = level;
            return (B) this;
        }

        public B setConsoleLevel(int consoleLevel) {
            this.consoleLevel = consoleLevel;
            return (B) this;
        }

        public B setFileLevel(int fileLevel) {
            this.fileLevel = fileLevel;
            return (B) this;
        }

        public B setConsoleEnabled(boolean consoleEnabled) {
            this.consoleEnabled = consoleEnabled;
            return (B) this;
        }

        public B setFileEnabled(boolean fileEnabled) {
            this.fileEnabled = fileEnabled;
            return (B) this;
        }

        /**
         * Largest size of one log file in bytes.
         */
        public B setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return (B) this;
        }

        public B setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return (B) this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }

    public static class Builder extends AbstractBuilder<Builder> {
        public Builder(Context context) {
            super(context);
        }

        public Builder(LogConfig config) {
            super(config);
        }
    }

    public static class LogConfigBuilder extends AbstractBuilder<LogConfigBuilder> {
        public LogConfigBuilder(Context context) {
            super(context);
        }
    }
}
