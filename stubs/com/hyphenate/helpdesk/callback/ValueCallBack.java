// Stand-in for the Hyphenate/Easemob kefu SDK (com.hyphenate.helpdesk.callback.ValueCallBack); no registry serves it.
package com.hyphenate.helpdesk.callback;

public interface ValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
