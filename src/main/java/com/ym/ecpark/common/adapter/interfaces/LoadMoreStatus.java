/*
 * States of a list's load-more footer: idle, loading, failed, or all data loaded.
 */
package com.ym.ecpark.common.adapter.interfaces;

public enum LoadMoreStatus {
    /**
     * 默认状态
     */
    STATUS_DEFAULT,
    /**
     * 加载中
     */
    STATUS_LOADING,
    /**
     * 加载失败
     */
    STATUS_FAIL,
    /**
     * 列表数据已加载完毕
     */
    STATUS_END
}
