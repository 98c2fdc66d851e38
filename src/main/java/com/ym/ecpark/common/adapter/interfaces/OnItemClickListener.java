/*
 * Callback for a tap on a list item, given its view, position and data item.
 */
package com.ym.ecpark.common.adapter.interfaces;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View v, int position, T item);
}
