package cn.jpush.android.api;

/**
 * Stand-in for the JPush SDK's alias/tag operation result. The app sets no alias or tag, so the
 * stand-in never produces one; the receivers only log it.
 */
public class JPushMessage {
}
