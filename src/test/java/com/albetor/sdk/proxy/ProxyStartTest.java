package com.albetor.sdk.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ym.ecpark.logic.config.ConfigCache;
import com.ym.ecpark.xmall.AppContext;
import com.ym.ecpark.xmall.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The stored MAA switch decides whether the app's start asks the proxy to start; the app runs either way. */
@RunWith(RobolectricTestRunner.class)
public class ProxyStartTest {

    @Test
    public void maaSwitchDecidesWhetherTheProxyStarts() throws Exception {
        AppRun run = new AppRun();
        try {
            assertEquals(List.of(), restartWithMaaState(2));

            // Switched on, the start is tried; the proxy engine is absent, so the start fails and traffic goes direct.
            List<String> on = restartWithMaaState(1);
            assertTrue(on.toString(), on.contains("Failed to initialize the proxy: MAA proxy engine is not available"));
            assertFalse(Proxy.isStarted());
            assertEquals(null, Proxy.getAddress());

            run.launchToMain();
            assertEquals("MainContainerPage", run.currentPage().getClass().getSimpleName());
        } finally {
            run.stop();
        }
    }

    /** Stores the switch as the settings store does and runs the Application's start again, as a new process would; returns the proxy's log. */
    private static List<String> restartWithMaaState(int state) {
        new ConfigCache().setMaaState(state);
        ShadowLog.reset();
        ((AppContext) RuntimeEnvironment.getApplication()).onCreate();
        return ShadowLog.getLogsForTag("MAA").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
