/*
 * Turns a failed ResultMessage into a user-facing text by checking the stages in order (authority,
 * init, image load, recognition) and using the first one that failed; most texts end with the
 * failing code. E.g. ReturnAuthority 0, ReturnInitIDCard 0 and ReturnLoadImageToMemory 3 give the
 * err_format text followed by 3.
 */
package com.ym.ecpark.common.orc;

import android.content.Context;

import com.ym.ecpark.xmall.R;

import kernal.idcard.android.ResultMessage;

public class OcrErrorMessages {

    public static String buildErrorMessage(Context c, ResultMessage resultMessage) {
        String uploadMessage = "";
        // -100000 gets its own text before the general non-zero authority case can catch it.
        if (resultMessage.ReturnAuthority == -100000) {
            uploadMessage = c.getString(R.string.ocr_error) + resultMessage.ReturnAuthority;
        } else if (resultMessage.ReturnAuthority != 0) {
            uploadMessage = c.getString(R.string.err_license) + resultMessage.ReturnAuthority;
        } else if (resultMessage.ReturnInitIDCard != 0) {
            uploadMessage = c.getString(R.string.err_idcard) + resultMessage.ReturnInitIDCard;
        } else if (resultMessage.ReturnLoadImageToMemory != 0) {
            if (resultMessage.ReturnLoadImageToMemory == 3) {
                uploadMessage = c.getString(R.string.err_format) + resultMessage.ReturnLoadImageToMemory;
            } else if (resultMessage.ReturnLoadImageToMemory == 1) {
                uploadMessage = c.getString(R.string.err_no_file) + resultMessage.ReturnLoadImageToMemory;
            } else {
                uploadMessage = c.getString(R.string.err_img) + resultMessage.ReturnLoadImageToMemory;
            }
        } else if (resultMessage.ReturnRecogIDCard <= 0) {
            // -6 is the only case whose text carries no code. When every stage passed and
            // ReturnRecogIDCard is positive, no branch matches and the initial empty message is
            // returned.
            if(resultMessage.ReturnRecogIDCard == -6){
                uploadMessage = c.getString(R.string.ocr_process_bitmap);
            }else {
                uploadMessage = c.getString(R.string.ocr_process_error) + resultMessage.ReturnRecogIDCard;
            }
        }
        return uploadMessage;
    }
}
