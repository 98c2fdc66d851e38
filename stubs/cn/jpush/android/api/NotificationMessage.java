package cn.jpush.android.api;

/**
 * Stand-in for the JPush SDK's notification message: the content of the opened notification,
 * handed to JPushMessageReceiver.onNotifyMessageOpened.
 */
public class NotificationMessage {
    public String notificationContent;

    @Override
    public String toString() {
        return "NotificationMessage{notificationContent=" + notificationContent + "}";
    }
}
