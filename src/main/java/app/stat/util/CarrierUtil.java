package app.stat.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The mobile carrier (ISP) name for the stat environment.
 */
public class CarrierUtil {

    /**
     * The SIM operator's name, or "" without a SIM or telephony service.
     */
    public static String getCarrier(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) {
                return "";
            }
            String name = manager.getSimOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
