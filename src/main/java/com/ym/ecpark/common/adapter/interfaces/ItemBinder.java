package com.ym.ecpark.common.adapter.interfaces;

/**
 * @Description: 数据绑定接口
 */
public interface ItemBinder {
    /**
     * 数据绑定
     */
    void bind(ItemData itemData);
}
