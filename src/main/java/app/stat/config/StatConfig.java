/*
 * Holds the settings the statistics module reads: the context, app identity and secret, user,
 * device and session ids, the upload interval, the report mode and the server URL. Instances come
 * only from StatConfigBuilder, whose setters change one config and return the builder for
 * chaining. build returns that same object, so changing the builder after build also changes a
 * config that has already been handed out.
 */
package app.stat.config;

import android.content.Context;

public class StatConfig {
    private Context context;
    private String appId;
    private String secret;
    private String userId;
    private String deviceId;
    private String appVersion;
    private String sessionId;
    /**
     * In milliseconds: 1000 * 60 = 60000, one minute unless setUploadInterval replaces it.
     */
    private long uploadInterval = 1000 * 60; // 默认1分钟

    /**
     * Stays 0 unless setReportMode is called.
     */
    private int reportMode;

    private String serverUrl = "https://collector.example";

    /**
     * Package-private, so code outside this package has to go through StatConfigBuilder.
     */
    StatConfig() {
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getUploadInterval() {
        return uploadInterval;
    }

    public int getReportMode() {
        return reportMode;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Context getContext() {
        return context;
    }

    public String getSecret() {
        return secret;
    }

    public static class StatConfigBuilder {
        /**
         * One config per builder; build returns this instance rather than a copy.
         */
        private StatConfig config = new StatConfig();

        public StatConfigBuilder(Context context) {
            config.context = context;
        }

        /**
         * Copies every field from an existing config so one or two values can be changed. A null
         * source returns early, leaving a fresh config with a null context, the one-minute
         * interval and the default server URL. appVersion and sessionId have no builder setters,
         * so this copy is the only way they get values here.
         */
        public StatConfigBuilder(StatConfig config) {
            if (config == null) {
                return;
            }
            this.config.context = config.context;
            this.config.reportMode = config.reportMode;
            this.config.appId = config.appId;
            this.config.secret = config.secret;
            this.config.userId = config.userId;
            this.config.deviceId = config.deviceId;
            this.config.appVersion = config.appVersion;
            this.config.sessionId = config.sessionId;
            this.config.serverUrl = config.serverUrl;
            this.config.uploadInterval = config.uploadInterval;
        }

        public StatConfig build() {
            return config;
        }

        public StatConfigBuilder setReportMode(int reportMode) {
            config.reportMode = reportMode;
            return this;
        }

        public StatConfigBuilder setServerUrl(String url) {
            config.serverUrl = url;
            return this;
        }

        public StatConfigBuilder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public StatConfigBuilder setSecret(String secret) {
            config.secret = secret;
            return this;
        }


        public StatConfigBuilder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public StatConfigBuilder setDeviceId(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        /**
         * 设置上传的时间间隔，单位毫秒
         */
        public StatConfigBuilder setUploadInterval(long interval) {
            config.uploadInterval = interval;
            return this;
        }
    }
}
