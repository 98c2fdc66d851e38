package cn.jpush.android.api;

/**
 * Stand-in for the JPush SDK's custom (pass-through) message: the text the server pushed, handed
 * to JPushMessageReceiver.onMessage.
 */
public class CustomMessage {
    public String message;

    @Override
    public String toString() {
        return "CustomMessage{message=" + message + "}";
    }
}
