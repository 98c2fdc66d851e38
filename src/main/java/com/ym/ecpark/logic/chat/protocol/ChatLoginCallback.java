/*
 * Receives the result of a chat login request: the parsed info, or an error code and message.
 */
package com.ym.ecpark.logic.chat.protocol;

import com.ym.ecpark.logic.chat.bean.ChatLoginInfo;

public interface ChatLoginCallback {
    void onSuccess(ChatLoginInfo info);
    void onFailure(int code, String msg);
}
