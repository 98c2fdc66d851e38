/*
 * Callback pair delivering a received SSO token bean, or an error code and message.
 */
package com.ym.ecpark.logic.login.manager;

import com.ym.ecpark.logic.user.bean.SsoTokenBean;

public interface SsoLoginListener {
    void onError(int code, String message);

    void onSsoTokenReceived(SsoTokenBean bean);
}
