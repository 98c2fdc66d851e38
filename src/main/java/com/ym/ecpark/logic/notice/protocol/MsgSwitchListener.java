/*
 * Receives a message switch's visibility and enabled state as two separate boolean callbacks.
 */
package com.ym.ecpark.logic.notice.protocol;

/**
 * 开关状态回调
 */
public interface MsgSwitchListener {
    void onVisibleChanged(boolean visible);

    void onEnabledChanged(boolean enabled);
}
