/*
 * Receives the outcome of an HTTP request: the body text on success, a NetworkError on failure.
 */
package com.ym.ecpark.common.framework.network2;

public interface ResultCallback2 {
    /**
     *http请求成功，返回数据
     */
    void onSuccess(String t);

    /**
     *http请求失败, 网络错误，将错误信息交给上层使用者
     */
    void onFailure(NetworkError error);
}
