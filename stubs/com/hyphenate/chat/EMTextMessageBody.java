// Stand-in for the Hyphenate/Easemob kefu SDK (com.hyphenate.chat.EMTextMessageBody); no registry serves it.
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
