/*
 * Drives a single capture-and-recognise round. onCreate asks the system camera to write a picture
 * into a new file under the cache folder, onActivityResult hands that file to IdCardOcrRecognizer,
 * and the recognizer's callback sets this activity's result and finishes it. pictureFile is the
 * state shared across these steps; it is kept in the saved instance state so the round survives
 * the activity being recreated while the camera is in front.
 */
package com.ym.ecpark.common.orc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import kernal.idcard.android.ResultMessage;
import kernal.idcard.camera.IBaseReturnMessage;

/**
 * ID-card scanner: takes a picture of the card with the system camera and recognises it with
 * IdCardOcrRecognizer. The side asked for comes in the "front" extra; a recognised card is
 * returned with result code 345 and the extras front, file_path, result_id, result_name and
 * result_address. A failed recognition shows its message and returns RESULT_CANCELED.
 */
public class ScanIDCardActivity extends Activity {

    private static final int TAKE_PICTURE_REQUEST_CODE = 1;
    private static final int ID_CARD_RESULT_CODE = 345;

    private int front;
    private File pictureFile;

    /**
     * Recognises the ID card in the picture at filePath; the answer goes to callback.
     */
    public static void recognizeImage(Context context, String filePath, IBaseReturnMessage callback) {
        new IdCardOcrRecognizer(context, callback).startRecognition(filePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        front = getIntent().getIntExtra("front", 0);
        // A restored instance has already launched the camera, so it only takes back the file path
        // and waits for onActivityResult instead of starting a second capture.
        if (savedInstanceState != null && savedInstanceState.getString("picture_path") != null) {
            pictureFile = new File(savedInstanceState.getString("picture_path"));
            return;
        }
        File dir = new File(getCacheDir(), "idcard");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The current time in the name gives each capture its own file.
        pictureFile = new File(dir, "idcard_" + System.currentTimeMillis() + ".jpg");
        try {
            // FileProvider throws when no provider is declared for this authority or the file lies
            // outside its paths; the catch below then ends the activity as cancelled.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", pictureFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The grant flags let the camera app write to the content URI it receives.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, TAKE_PICTURE_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picture_path", pictureFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PICTURE_REQUEST_CODE) {
            return;
        }
        // A cancelled camera, or one that returned without writing the file, ends the round
        // without recognition.
        if (resultCode != RESULT_OK || !pictureFile.exists()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        recognizeImage(this, pictureFile.getAbsolutePath(), new IBaseReturnMessage() {
            @Override
            public void authOCRIdCardError(String message) {
                onRecognitionFailed(message);
            }

            @Override
            public void authOCRIdCardSuccess(String message) {
            }

            @Override
            public void scanOCRIdCardError(String message, String[] paths) {
                onRecognitionFailed(message);
            }

            @Override
            public void scanOCRIdCardSuccess(ResultMessage resultMessage, String[] paths) {
                // Entries 6, 1 and 5 of the recognition result feed the result_id, result_name and
                // result_address extras.
                String[] result = resultMessage.GetRecogResult;
                Intent intent = new Intent();
                intent.putExtra("front", front);
                // The cropped card when the SDK saved one, else the whole picture.
                intent.putExtra("file_path", paths[1] == null || paths[1].isEmpty() ? paths[0] : paths[1]);
                intent.putExtra("result_id", result[6]);
                intent.putExtra("result_name", result[1]);
                intent.putExtra("result_address", result[5]);
                // The code 345, not RESULT_OK, tells the caller that a card was read.
                setResult(ID_CARD_RESULT_CODE, intent);
                finish();
            }
        });
    }

    /**
     * Shared by both error callbacks: the message is shown to the user and the caller sees
     * RESULT_CANCELED, the same as for a cancelled capture.
     */
    private void onRecognitionFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
