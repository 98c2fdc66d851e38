/*
 * Callback that receives a server request's success flag and a message.
 */
package com.ym.ecpark.logic.passwd.manager;

/**
 * 请求网络后的服务器请求结果返回回调接口
 *
 */
public interface PassWdCallback {

	void onResult(boolean success, String msg);

}
