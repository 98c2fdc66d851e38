/*
 * Drives the ID-card request that a web page sends through the JavaScript bridge, from the main
 * screen to the reply posted back into the page. A binding for RecogService is registered with
 * Robolectric so the app can reach the OCR service. The gallery path and the camera path both end
 * in the licence-refused toast. A result handed straight to onActivityResult is uploaded to the
 * test server and ends in a postData call, whose JSON the test unpacks. All three steps share one
 * activity, page, bridge and photo.
 */
package com.ym.ecpark.common.orc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.R;
import com.ym.ecpark.xmall.ui.page.webview.WebViewPage;
import com.ym.ecpark.xmall.ui.webview.JavascriptBridge;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import kernal.idcard.android.RecogService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class IdCardOcrRecognizerTest {

    /** The page asks for an ID card: a gallery photo and a camera scan both end in the OCR licence error; a scanned card is uploaded and sent back. */
    @Test
    public void idCardPhoto() throws Exception {
        AppRun run = new AppRun();
        try {
            Activity activity = run.launchToMain();
            Application app = RuntimeEnvironment.getApplication();
            Intent bind = new Intent(app, RecogService.class);
            // Robolectric connects a bindService call only to a binder registered for that
            // component, so the binder of a RecogService taken through its setup is registered
            // here.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecogService.class),
                    Robolectric.setupService(RecogService.class).onBind(bind));
            run.login("13800000301");
            WebViewBean bean = new WebViewBean();
            bean.setUrl(run.server.getBaseUrl() + "/h5/realname.html");
            Bundle args = new Bundle();
            args.putSerializable("webview_bean", bean);
            AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, args);
            run.idle(300);
            WebViewPage page = (WebViewPage) run.currentPage();
            // The WebView is the first child of the page's container, and its shadow returns the
            // object the page registered under the JavaScript name "local".
            ShadowWebView web = shadowOf((android.webkit.WebView) page.getWebView().getChildAt(0));
            JavascriptBridge bridge = (JavascriptBridge) web.getJavascriptInterface("local");
            File photo = photo(app, "card.jpg");
            // The expected toast is the licence error text with RecogService.LICENCE_REFUSED
            // appended directly, with no separator.
            String refused = app.getString(R.string.err_license) + RecogService.LICENCE_REFUSED;

            // 1: a gallery photo
            bridge.getActionInfo("{\"actionType\":\"getIdCardImage\",\"data\":{\"front\":1}}");
            run.idle(200);
            ShadowDialog.getLatestDialog().findViewById(R.id.chooseType).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(111, pick.requestCode);
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            run.idle(300);
            assertEquals(refused, ShadowToast.getTextOfLatestToast());

            // 2: the camera scanner
            bridge.getActionInfo("{\"actionType\":\"getIdCardImage\",\"data\":{\"front\":0}}");
            run.idle(200);
            ShadowDialog.getLatestDialog().findViewById(R.id.scanType).performClick();
            ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(234, scan.requestCode);
            // The scanner is built from the very intent the app asked to start, so it gets the
            // same extras; it has asked for the camera by the time setup returns.
            ActivityController<ScanIDCardActivity> scanner = Robolectric.buildActivity(ScanIDCardActivity.class, scan.intent).setup();
            ShadowActivity.IntentForResult camera = shadowOf(scanner.get()).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Copies the photo into the cache's idcard folder under the output URI's last path
            // segment, so a file of that name exists when the scanner handles the camera result.
            copy(photo, new File(new File(app.getCacheDir(), "idcard"), out.getLastPathSegment()));
            // A null data intent is what a camera app returns after writing to EXTRA_OUTPUT.
            shadowOf(scanner.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
            run.idle(300);
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            assertTrue(scanner.get().isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner.get()).getResultCode());

            // 3: a recognised front side is uploaded and its fields and URL go to the page
            Intent card = new Intent().putExtra("front", 1).putExtra("file_path", photo.getPath())
                    .putExtra("result_id", "110101199001011234").putExtra("result_name", "张三").putExtra("result_address", "北京");
            // Delivers the scanned result to the main activity under request code 234 and result
            // code 345, skipping recognition; the extras carry the side, the image path and the
            // recognised fields.
            shadowOf(activity).callOnActivityResult(234, 345, card);
            // The upload and the reply to the page take longer than one idle, so the test polls
            // the last evaluated script.
            run.waitFor(() -> String.valueOf(web.getLastEvaluatedJavascript()).contains("getIdCardImage"), 5000);
            String js = web.getLastEvaluatedJavascript();
            // The script has the form javascript:postData('<json>'); cutting that prefix and the
            // last two characters, the quote and the closing parenthesis, leaves the JSON.
            JSONObject data = new JSONObject(js.substring("javascript:postData('".length(), js.length() - 2)).getJSONObject("data");
            assertEquals("110101199001011234", data.getString("idcard"));
            assertTrue(data.getString("url").startsWith(run.server.getBaseUrl() + "/upload/"));
            assertEquals(1, run.server.received("bbc.user.upload.images").size());
        } finally {
            run.stop();
        }
    }

    /**
     * Writes a 64 by 40 solid-colour JPEG at quality 90 into the app's external files folder; all
     * three steps use this file.
     */
    private static File photo(Application app, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void copy(File from, File to) throws Exception {
        // Files.copy fails if the target already exists or if the idcard folder is missing.
        java.nio.file.Files.copy(from.toPath(), to.toPath());
    }
}
