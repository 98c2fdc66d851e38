/*
 * Drives the debug host-switch page end to end through AppRun. It opens the page from a debug
 * entry, applies a preset environment, then applies the local server's address under the name
 * localhost. It checks that an empty host and an unchanged set are refused, sets and resets the
 * API version, and closes the app from the success dialog. It then resets the static hosts in
 * UrlConfig and PermissionInit's flag as a new process would have them, relaunches, and checks
 * that the saved hosts win and gateway traffic goes to localhost. Each step works on the state the
 * previous one left, so the order is fixed.
 */
package com.ym.ecpark.xmall.ui.page.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.base.bean.UrlConfig;
import com.ym.ecpark.logic.config.manager.ConfigManager;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.MainActivity;
import com.ym.ecpark.xmall.PermissionInit;
import com.ym.ecpark.xmall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TestUrlPageTest {

    /**
     * A preset environment, then the stand-in under another name, applied in turn; an empty host
     * and an unchanged set are refused; after a restart the saved hosts are in force.
     */
    @Test
    public void appliesEnvironmentsAndKeepsThemAfterRestart() throws Exception {
        // AppRun owns the embedded server and the activity controller; the finally block stops it
        // even when an assertion fails.
        AppRun run = new AppRun();
        try {
            MainActivity activity = run.launchToMain();
            AppContext.getInstance().getPageLogicManager().openPage(9999);
            run.idle(300);
            // The page opened above holds the button that leads to the host-switch page, which
            // then becomes currentPage().
            AppRun.tap(run.currentPage().c0().findViewById(R.id.debug_url_button));
            run.idle(300);
            View page = run.currentPage().c0();
            // Before any switch, the shown domain contains the server's base URL, so the app
            // starts out pointed at the local server.
            String base = run.server.getBaseUrl();
            assertTrue(text(page, R.id.current_domain_text).contains(base));

            // the first preset ("开发环境") fills the inputs, apply switches
            AppRun.tap(page.findViewById(R.id.select_env_button));
            // The selection list is read from the newest dialog Robolectric recorded, which
            // assumes no other dialog opened between the tap and this line.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            AppRun.tap(page.findViewById(R.id.apply_domain_button));
            run.idle(100);
            ConfigManager config = AppContext.getInstance().getConfigManager();
            // Checking both the static UrlConfig field and the ConfigManager getter shows that the
            // switch reached both.
            assertEquals("http://api.dev.example", UrlConfig.apiHost);
            assertEquals("http://gateway.dev.example", config.getGatewayHost());
            assertTrue(text(page, R.id.current_domain_text).contains("http://h5.dev.example"));

            // an empty host: toast, nothing changed
            ((EditText) page.findViewById(R.id.api_domain_input)).setText("");
            AppRun.tap(page.findViewById(R.id.apply_domain_button));
            assertEquals("域名不能为空", ShadowToast.getTextOfLatestToast());
            assertEquals("http://api.dev.example", config.getApiHost());

            // the second environment: the stand-in typed as localhost
            String local = base.replace("127.0.0.1", "localhost");
            type(page, R.id.api_domain_input, local);
            type(page, R.id.mall_domain_input, local);
            type(page, R.id.file_domain_input, local + "/");
            type(page, R.id.gateway_address_input, local);
            AppRun.tap(page.findViewById(R.id.apply_domain_button));
            run.idle(100);
            assertEquals(local, config.getApiHost());
            assertEquals(local + "/", config.getFileHost());
            // applying the same four again changes nothing
            AppRun.tap(page.findViewById(R.id.apply_domain_button));
            assertEquals("当前域名没有变化无需切换", ShadowToast.getTextOfLatestToast());

            // the API version: set, then reset
            type(page, R.id.api_version_input, "3.1.0");
            AppRun.tap(page.findViewById(R.id.apply_version_button));
            assertEquals("3.1.0", config.getApiVersion());
            AppRun.tap(page.findViewById(R.id.reset_version_button));
            assertEquals("2.2.2", UrlConfig.apiVersion);
            assertEquals("2.2.2", config.getApiVersion());

            // the success dialog's button closes the app
            Dialog done = ShadowDialog.getLatestDialog();
            assertEquals("域名切换成功", ((TextView) done.findViewById(R.id.message)).getText().toString());
            done.findViewById(R.id.btn_negative).performClick();
            assertTrue(activity.isFinishing());
            // Pausing, stopping and destroying through the controller ends the first activity
            // before the relaunch.
            run.controller.pause().stop().destroy();

            // a new process: in-memory hosts back to the build's, startup done again
            UrlConfig.setHosts("https://app-api.test.example", "https://h5.test.example",
                    "http://files.test.example/", "https://gateway.test.example");
            // Clearing permissionInitialized makes launchToMain run the startup permission step
            // again.
            ReflectionHelpers.setStaticField(PermissionInit.class, "permissionInitialized", false);
            // The count taken before the relaunch makes the wait look only at newer requests;
            // get(before) is the first request made after the relaunch.
            int before = run.server.received("/gateway").size();
            run.launchToMain();
            assertEquals(local, UrlConfig.apiHost);
            assertEquals(local, UrlConfig.gatewayHost);
            run.waitFor(() -> run.server.received("/gateway").size() > before, 10000);
            assertFalse(run.server.received("/gateway").isEmpty());
            assertTrue(run.server.received("/gateway").get(before).getHost().startsWith("localhost"));
        } finally {
            run.stop();
        }
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
