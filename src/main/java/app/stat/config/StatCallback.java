/*
 * Listener given to StatManager.setListener or passed per call to uploadWithListener.
 */
package app.stat.config;

import com.ym.ecpark.common.stat.bean.YmStatBean;

public interface StatCallback {

    void onStat(YmStatBean bean, String response);

    void onError(int eventCount, String message);
}
