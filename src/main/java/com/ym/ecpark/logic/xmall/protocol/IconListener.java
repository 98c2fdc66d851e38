/*
 * Callback interface; implementers receive an IconBean through onIconLoaded.
 */
package com.ym.ecpark.logic.xmall.protocol;

import com.ym.ecpark.logic.xmall.bean.IconBean;

public interface IconListener {

    void onIconLoaded(IconBean bean);

}
