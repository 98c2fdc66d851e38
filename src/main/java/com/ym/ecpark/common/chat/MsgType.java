/*
 * Message kinds for ChatMsgBean; convertMessage sets only TXT and IMAGE.
 */
package com.ym.ecpark.common.chat;

public enum MsgType {
    /**
     * 消息类型
     */
    TXT,

    IMAGE,

    TXT_IMAGE,

    VIDEO,

    LOCATION,

    VOICE,
    
    FILE,

    CMD

}
