package kernal.idcard.camera;

import kernal.idcard.android.ResultMessage;

/**
 * Stand-in for the ID-card OCR SDK's result callback.
 */
public interface IBaseReturnMessage {
    void authOCRIdCardError(String message);

    void authOCRIdCardSuccess(String message);

    void scanOCRIdCardError(String message, String[] paths);

    void scanOCRIdCardSuccess(ResultMessage resultMessage, String[] paths);
}
