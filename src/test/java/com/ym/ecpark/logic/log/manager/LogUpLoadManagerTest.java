package com.ym.ecpark.logic.log.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.gson.JsonParser;
import com.ym.ecpark.common.log.core.Logger;
import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.stub.server.ApiException;
import com.ym.ecpark.stub.server.CollectorEndpoints;
import com.ym.ecpark.stub.server.Request;
import com.ym.ecpark.xmall.AppRun;
import com.ym.ecpark.xmall.PermissionInit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The log file and its upload in 512 KiB parts to the file host, paused when Wi-Fi goes and resumed. */
@RunWith(RobolectricTestRunner.class)
public class LogUpLoadManagerTest {

    private AppRun run;

    /** The start's first stat upload goes to the config's https default; a closed local port stands in for it. */
    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        // The manager and the log are process singletons: leave them as the start leaves them.
        LogUpLoadManager.getInstance().unregister(RuntimeEnvironment.getApplication());
        PermissionInit.initLogConfig(true);
        run.stop();
    }

    @Test
    public void logFileIsUploadedInPartsAndAnUploadCutByWifiLossResumes() throws Exception {
        run.launchToMain();
        login("13800000131");
        // The debug switch that turns the file log on (after the start it is off: console only).
        PermissionInit.initLogConfig(false);
        File logFile = writeLog();

        // The file host holds part 1 until Wi-Fi has gone.
        CollectorEndpoints fileHost = CollectorEndpoints.of(run.server);
        CountDownLatch partOneIn = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        run.server.route("/file/multipart-upload", request -> {
            if (partId(request) == 1) {
                partOneIn.countDown();
                await(answer);
            }
            return fileHost.uploadPart(request);
        });
        wifi(true);
        AppContext.getInstance().getLogUpLoadManager().register(RuntimeEnvironment.getApplication());
        run.waitFor(() -> partOneIn.getCount() == 0, 20000);
        wifi(false);
        answer.countDown();
        // The manager logs through the app's log: the upload stops before part 2.
        run.waitFor(() -> read(logFile).contains("暂停了，不做后续上传了"), 10000);
        Thread.sleep(200); // the task ends right after that line
        assertEquals(1, run.server.received("/file/multipart-upload").size());

        wifi(true);
        run.waitFor(() -> fileHost.files().get(0).path != null, 20000);
        CollectorEndpoints.StoredFile file = fileHost.files().get(0);
        assertEquals(List.of(1, 2), List.copyOf(file.parts.keySet()));
        assertEquals(2, run.server.received("/file/multipart-upload").size());
        String zipped = unzip(file.content, logFile.getName() + "/");
        assertTrue(zipped.startsWith("model:"));
        assertTrue(zipped.contains(":line9 "));
    }

    @Test
    public void expiredUploadStartsOverAndAPartTheHostHasIsSkipped() throws Exception {
        run.launchToMain();
        login("13800000132");
        PermissionInit.initLogConfig(false);
        File logFile = writeLog();
        // The first file expires before its part 1 arrives; of the second, the answer to part 1 is lost.
        CollectorEndpoints fileHost = CollectorEndpoints.of(run.server);
        int[] calls = {0};
        run.server.route("/file/multipart-upload", request -> {
            calls[0]++;
            if (calls[0] == 1) {
                fileHost.files().get(0).created -= CollectorEndpoints.EXPIRY + 1;
            }
            Object answer = fileHost.uploadPart(request);
            if (calls[0] == 2) {
                throw new ApiException(500, "answer lost");
            }
            return answer;
        });
        wifi(true);
        LogUpLoadManager manager = AppContext.getInstance().getLogUpLoadManager();
        manager.register(RuntimeEnvironment.getApplication());
        run.waitFor(() -> read(logFile).contains("分片上传过期了"), 20000);
        Thread.sleep(200); // the task ends right after that line

        manager.unregister(RuntimeEnvironment.getApplication());
        manager.register(RuntimeEnvironment.getApplication());
        run.waitFor(() -> fileHost.files().size() == 2 && fileHost.files().get(1).path != null, 20000);
        assertEquals(null, fileHost.files().get(0).path);
        // part 1 (stored, answer lost), part 1 again (413), part 2 (path)
        assertEquals(4, calls[0]);
    }

    @Test
    public void hashIsSha1WithAMarkerAndBlocksOver4MiB() throws Exception {
        FileHasher hasher = FileHasher.getInstance();
        assertEquals("FqmZPjZHBoFquj4lcXhQwmyc0Nid", hasher.hashBytes("abc".getBytes()));
        byte[] big = new byte[4194305];
        for (int i = 0; i < big.length; i++) {
            big[i] = (byte) (i % 251);
        }
        assertEquals("lgV4TNEnA2AXSRVyDqVW4bohMKad", hasher.hashBytes(big));
        File file = File.createTempFile("block", ".bin");
        Files.write(file.toPath(), java.util.Arrays.copyOf(big, 4194304));
        assertEquals("Fgd8eREZ4FXnoK5eUHCJo_kRSDb1", hasher.hashFile(file));
        assertEquals("", hasher.hashBytes(new byte[0]));
    }

    /** Logs random text, which barely compresses (the zip needs two parts); returns the log folder. */
    private File writeLog() {
        Random random = new Random(7);
        int length = 0;
        for (int i = 0; i < 10; i++) {
            byte[] bytes = new byte[60000];
            random.nextBytes(bytes);
            String line = "line" + i + " " + Base64.getEncoder().encodeToString(bytes);
            length += line.length();
            Logger.getInstance().log("xmall_log", line);
        }
        File logFolder = new File(Logger.getInstance().getConfig().getUploadUrl());
        int written = length;
        run.waitFor(() -> size(logFolder) > written, 10000);
        return logFolder;
    }

    private void login(String mobile) {
        run.server.accounts().addUser(mobile, "secret88");
        AppContext.getInstance().getLoginManager().loginByMobile(mobile, "secret88", null);
        run.waitFor(() -> AppContext.getInstance().getUserManager().isLogin()
                && AppContext.getInstance().getUserManager().getUserInfo() != null, 10000);
    }

    /** Sets the active network to Wi-Fi or mobile and tells the app, as the system does. */
    private void wifi(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(on ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), caps);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run.idle(100);
    }

    private static int partId(Request request) {
        return JsonParser.parseString(request.header("x-data")).getAsJsonObject().get("partId").getAsInt();
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Total size of the files under the folder. */
    private static long size(File dir) {
        try (var files = Files.walk(dir.toPath())) {
            return files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The text of the files under the folder. */
    public static String read(File dir) {
        StringBuilder out = new StringBuilder();
        try (var files = Files.walk(dir.toPath())) {
            for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) files.filter(Files::isRegularFile)::iterator) {
                out.append(Files.readString(path));
            }
        } catch (Exception e) {
            return "";
        }
        return out.toString();
    }

    /** The text of the zip's entries under the folder name, in order. */
    private static String unzip(byte[] zip, String folder) throws Exception {
        StringBuilder out = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.getName().contains(folder) && !entry.isDirectory()) {
                    out.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        return out.toString();
    }
}
