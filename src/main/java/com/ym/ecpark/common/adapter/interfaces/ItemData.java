package com.ym.ecpark.common.adapter.interfaces;

/**
 * @Description: item数据基础接口
 */
public interface ItemData {

}
