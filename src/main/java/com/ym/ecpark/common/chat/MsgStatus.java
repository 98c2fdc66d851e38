/*
 * Send states a ChatMsgBean shows; unknown SDK states map to FAIL.
 */
package com.ym.ecpark.common.chat;

public enum MsgStatus {
    /**
     * 消息状态
     */
    SUCCESS,

    FAIL,

    IN_PROGRESS,

    CREATE

}
