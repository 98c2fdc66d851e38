package com.ym.ecpark.logic.base;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.ym.ecpark.logic.log.manager.LogUpLoadManager;
import com.ym.ecpark.logic.user.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    /** The hub keeps one of each manager; one with its own getInstance() is that same object. */
    @Test
    public void eachManagerIsOneObjectUntilTheHubReleasesThem() {
        AppContext hub = AppContext.getInstance();
        UserManager user = hub.getUserManager();
        assertSame(user, hub.getUserManager());
        assertSame(hub.getPageLogicManager(), AppContext.getInstance().getPageLogicManager());
        assertSame(LogUpLoadManager.getInstance(), hub.getLogUpLoadManager());

        hub.release();
        assertNotSame(user, hub.getUserManager());
        assertSame(LogUpLoadManager.getInstance(), hub.getLogUpLoadManager());
    }
}
