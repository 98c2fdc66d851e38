// Stand-in for the Hyphenate/Easemob kefu SDK (com.hyphenate.helpdesk.callback.Callback); no registry serves it.
package com.hyphenate.helpdesk.callback;

/**
 * Result of a login, register, logout or send on the in-memory kefu stand-in.
 */
public interface Callback {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
