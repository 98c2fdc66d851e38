/*
 * Called by cancelAccount once the server replies to a cancellation request.
 */
package com.ym.ecpark.logic.login.manager;

public interface CancelAccountCallback {
    void onCancelAccount();
}
