package com.ym.ecpark.logic.xmall.listener;

import java.util.List;

/**
 * Empty replies call nothing. Request failures arrive through onSearchError.
 */
public interface SearchHistoryListener {
    /**
     * 显示搜索历史
     * @param list    历史记录
     */
    void showSearchHistory(List<String> list, boolean refresh);

    /**
     * 搜索加入成功
     */
    void onSearchAdded();

    /**
     * 历史记录清空
     */
    void onSearchCleared();

    /**
     * 请求失败
     *
     * @param code 错误码
     * @param msg  错误信息
     */
    void onSearchError(int code, String msg);
}
