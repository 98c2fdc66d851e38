package app.log;

/**
 * Call start() before write or clearExpiredLogs, and stop() to end logging.
 */
public interface Logger {

    /**
     * 初始化日志系统
     */
    void start();

    /**
     * 停止日志系统
     */
    void stop();

    /**
     * 写日志
     */
    void write(String name, String content);

    /**
     * 清理过期日志
     */
    void clearExpiredLogs(LogCallback callback);

}
