package com.ym.ecpark.logic.xmall.listener;

/**
 * onImageUploaded may receive an empty url when the reply lacks one.
 */
public interface ImageUploadListener {
    /**
     * 图片上传成功
     * @param url 上传成功后的链接地址
     */
    void onImageUploaded(String url);

    /**
     * 上传失败
     * @param code 错误码
     * @param msg 错误描述
     */
    void onImageUploadError(int code, String msg);
}
