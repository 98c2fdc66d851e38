/*
 * Single callback that reports the message switch's new on/off state as a boolean.
 */
package com.ym.ecpark.logic.notice.protocol;

/**
 * 消息开关状态回调
 */
public interface NoticeControlListener {
    void onControlChanged(boolean enable);
}
