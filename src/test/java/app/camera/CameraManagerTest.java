/*
 * Robolectric test of scanning from a web page. It opens WebViewPage 1015 on a page served by the
 * app's stub server and calls the page's JavaScript bridge directly. It stands in for the camera
 * by running CaptureActivity on a generated QR image. The first round checks that the scanned text
 * is posted back to the page by evaluated JavaScript. The second checks that a scan with openPage
 * 1 makes one resolve request to the server and loads the scanned link. run.stop in finally tears
 * everything down even when an assertion fails.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.ui.page.webview.WebViewPage;
import com.ym.ecpark.xmall.ui.webview.JavascriptBridge;
import com.ym.ecpark.xmall.ui.webview.bean.WebViewBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CameraManagerTest {

    /** A page's scan: camera permission, the scanner reads a QR picture, the text goes back to the page; then a scan login. */
    @Test
    public void scansToPageAndToLogin() throws Exception {
        AppRun run = new AppRun();
        try {
            Activity activity = run.launchToMain();
            String base = run.server.getBaseUrl();
            WebViewBean bean = new WebViewBean();
            bean.setUrl(base + "/h5/scan.html");
            Bundle args = new Bundle();
            args.putSerializable("webview_bean", bean);
            AppContext.getInstance().getPageLogicManager().openPageWithArgs(1015, args);
            // Lets the page open before currentPage is read back.
            run.idle(300);
            WebViewPage page = (WebViewPage) run.currentPage();
            // The page's web view holds the platform WebView as its first child. Its shadow
            // returns the interfaces registered on it, and "local" is the name the bridge is
            // registered under.
            ShadowWebView web = shadowOf((android.webkit.WebView) page.getWebView().getChildAt(0));
            JavascriptBridge bridge = (JavascriptBridge) web.getJavascriptInterface("local");

            // 1: the code's text is posted to the page with the page's params
            bridge.getActionInfo("{\"actionType\":\"barcodescan\",\"data\":{\"openPage\":\"0\"},\"params\":{\"fn\":\"onScan\"}}");
            scan(run, activity, "ORDER-7781");
            String js = web.getLastEvaluatedJavascript();
            // The script has the form javascript:postData('<json>'). Cutting that prefix and the
            // last two characters, the quote and the parenthesis, leaves the JSON. For example,
            // javascript:postData('{"a":1}') gives {"a":1}.
            JSONObject posted = new JSONObject(js.substring("javascript:postData('".length(), js.length() - 2));
            assertEquals("barcodescan", posted.getString("actionType"));
            assertEquals("ORDER-7781", posted.getJSONObject("data").getString("code"));
            assertEquals("onScan", posted.getJSONObject("params").getString("fn"));

            // 2: openPage 1 is a scan login: the server resolves the code, then its page opens
            long agent = run.server.accounts().addUser("13800000201", "secret1").id;
            String code = base + "/h5/invite.html?agentId=" + agent;
            bridge.getActionInfo("{\"actionType\":\"barcodescan\",\"data\":{\"openPage\":\"1\"}}");
            scan(run, activity, code);
            // the web page (1015, kept by its id) shows the scanned link
            run.waitFor(() -> code.equals(web.getLastLoadedUrl()), 5000);
            assertEquals(1, run.server.received("/api/recommend/resolve").size());
        } finally {
            run.stop();
        }
    }

    /** Runs the scanner the app started (request 1002) on a QR picture of text and hands its result back. */
    private static void scan(AppRun run, Activity activity, String text) throws Exception {
        run.idle(200);
        // The scan must have started an activity for result. The test checks request code 1002 and
        // the CaptureActivity component as the contract.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1002, started.requestCode);
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // The 240x240 matrix is drawn pixel by pixel, black where a module is set and white
        // elsewhere. It is saved as a PNG in the app cache so CaptureActivity decodes from a file
        // path instead of the camera.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The started intent is copied, so the app's own extras reach CaptureActivity along with
        // the image path.
        Intent intent = new Intent(started.intent).putExtra(CaptureActivity.EXTRA_IMAGE_PATH, file.getPath());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // Decoding is finished once setup returns, because the result code is already 161 at this
        // point. The same code and result intent are then handed to the launching activity, as a
        // real return would.
        assertEquals(161, shadowOf(capture).getResultCode());
        shadowOf(activity).receiveResult(started.intent, 161, shadowOf(capture).getResultIntent());
        // Gives the page time to handle the result before the caller checks what was posted or
        // loaded.
        run.idle(300);
    }
}
