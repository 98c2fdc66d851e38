/*
 * Publishes a web-kernel switch on the test server, launches, and waits for ConfigManager to
 * report it after the first request to /api/config/client-config. A second sync then meets a
 * tbsConfig that is a bare string, which must leave the mode at 1, and a clientConfig log flag,
 * which turns logging on and is read back by a new ConfigManager from what was stored.
 */
package com.ym.ecpark.logic.config.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.logic.config.FeatureSwitch;
import com.ym.ecpark.stub.server.MainScreenEndpoints;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.ui.page.main.MainContainerPageTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The config sync three seconds after start: web kernel switch, log flag, and what is cached. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Test
    public void syncStoresTheServersSwitchesAndKeepsThemOnABadAnswer() throws Exception {
        AppRun run = new AppRun();
        try {
            MainScreenEndpoints.of(run.server).publish("tbsConfig", "{\"X5_SWITCH\": 1}");
            run.launchToMain();
            ConfigManager config = AppContext.getInstance().getConfigManager();
            run.waitFor(() -> config.getWebKernelMode() == 1, 10000);
            assertEquals(1, run.server.received("/api/config/client-config").size());
            // the client config is asked only with the upload switch on, which the app turns off
            assertTrue(run.server.received("/api/config-client").isEmpty());

            MainScreenEndpoints.of(run.server).publish("tbsConfig", "\"later\"");
            MainScreenEndpoints.of(run.server).publish("clientConfig", "{\"logFlag\": 1}");
            FeatureSwitch.setEnabled(true);
            config.syncConfig();
            run.waitFor(() -> config.isLogEnabled() && run.server.received("/api/config/client-config").size() == 2, 10000);
            // waitFor saw only the log flag and the request count, so the sleep and idle let the
            // handling of the bad tbsConfig finish before the checks.
            Thread.sleep(300);
            run.idle(300);
            assertEquals(1, config.getWebKernelMode());
            assertTrue(config.isLogEnabled());
            assertEquals(1, new ConfigManager().getLogFlag());
        } finally {
            FeatureSwitch.setEnabled(false);
            run.stop();
        }
    }
}
