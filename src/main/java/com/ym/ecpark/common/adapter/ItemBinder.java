package com.ym.ecpark.common.adapter;

/**
 * {@link SupperRecyclerAdapter}的ItemView数据绑定,
 * 它支持每一个ItemView ,每个RecyclerView.ViewHolder进行关联,通过设置不同的ItemData
 *
 * @param <T> 对应的ItemView的数据格式
 */

public abstract class ItemBinder<T> {
    /**
     * 子类在此返回自己的itemView的布局ID,layout xxx
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 提供数据绑定的方法,position与data是对应的,子类可以根据position 与 data 来
     * 获取对应的View 对象,这样实现 ItemView 与数据的关联,using {@link ItemViewHelper}
     *
     * @param position 当前位置
     * @param data     当前数据
     * @param helper   当前ItemView的帮助类
     */
    protected void bind(int position, T data, ItemViewHelper helper) {

    }
}
