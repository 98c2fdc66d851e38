package kernal.idcard.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the ID-card OCR SDK's recognition service, a licensed vendor engine no registry
 * serves. The stand-in holds no licence, so its licence check always refuses: every request is
 * answered with ReturnAuthority LICENCE_REFUSED and nothing recognised, and the app shows its own
 * licence error (R.string.err_license with the code).
 */
public class RecogService extends Service {
    public static final int LICENCE_REFUSED = -1;

    public static int nMainID;
    public static boolean isRecogByPath;

    @Override
    public IBinder onBind(Intent intent) {
        return new recogBinder();
    }

    public class recogBinder extends Binder {
        public ResultMessage getRecogResult(RecogParameterMessage parameterMessage) {
            ResultMessage resultMessage = new ResultMessage();
            resultMessage.ReturnAuthority = LICENCE_REFUSED;
            return resultMessage;
        }
    }
}
