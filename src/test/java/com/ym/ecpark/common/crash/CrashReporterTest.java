package com.ym.ecpark.common.crash;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.logic.log.manager.LogUpLoadManagerTest;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.PermissionInit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The start installs the crash handler; an uncaught exception's stack trace goes to the app's log
 * file, and the exception on to the handler before it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        PermissionInit.initLogConfig(true);
        run.stop();
    }

    @Test
    public void uncaughtExceptionReachesTheCrashHandler() throws Exception {
        run.launchToMain();
        PermissionInit.initLogConfig(false); // the debug switch that turns the file log on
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
            File logFolder = new File(Logger.getInstance().getConfig().getUploadUrl());
            String trace = "java.lang.IllegalStateException: boom\n\tat " + CrashReporterTest.class.getName();
            run.waitFor(() -> LogUpLoadManagerTest.read(logFolder).contains(trace), 10000);
            CrashReporter.getInstance().setUserId("10001");
            CrashReporter.getInstance().reportException(crash);
            // With no activity alive, the exception still goes on to the handler before.
            run.closeApp();
            IllegalStateException late = new IllegalStateException("late");
            Thread lateThread = new Thread(() -> {
                throw late;
            });
            lateThread.start();
            lateThread.join();
            assertSame(late, seen[0]);
        } finally {
            previousField.set(installed, previous);
        }
    }
}
