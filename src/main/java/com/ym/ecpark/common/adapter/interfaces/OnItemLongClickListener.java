/*
 * Long-press callback for a list item, given its view, position and data item; returns a boolean
 * to the caller.
 */
package com.ym.ecpark.common.adapter.interfaces;

import android.view.View;

public interface OnItemLongClickListener<T> {
    boolean onItemLongClick(View v, int position, T item);
}
