package com.ym.ecpark.common.crash;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ym.ecpark.xmall.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The start installs the crash handler; an uncaught exception goes through it to the handler before it. */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void uncaughtExceptionReachesTheCrashHandler() throws Exception {
        run.launchToMain();
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(String.valueOf(installed), installed instanceof CrashHandler);
        // Stands in for the handler the crash handler replaced, to see what it hands on.
        Field previousField = CrashHandler.class.getDeclaredField("defaultHandler");
        previousField.setAccessible(true);
        Object previous = previousField.get(installed);
        Throwable[] seen = {null};
        previousField.set(installed, (Thread.UncaughtExceptionHandler) (thread, e) -> seen[0] = e);
        try {
            IllegalStateException crash = new IllegalStateException("boom");
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            thread.join();
            assertSame(crash, seen[0]);
            CrashReporter.getInstance().setUserId("10001");
            CrashReporter.getInstance().reportException(crash);
        } finally {
            previousField.set(installed, previous);
        }
    }
}
