/*
 * Checks that fixed numeric resource ids still resolve to the expected entry names, and that one
 * of them resolves to the raw type. The test runs under Robolectric with a plain Application, so
 * the app's own Application class is not started. Each assertion asks the app's Resources for the
 * name registered under the id, so any shift in id assignment fails here.
 */
package com.ym.ecpark.xmall;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The numeric ids that the first commit's R.java and code hold keep naming their resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceIdsTest {

    @Test
    public void fixedIdsNameTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("app_name", context.getResources().getResourceEntryName(2131623981));
        assertEquals("ic_launcher", context.getResources().getResourceEntryName(2131492876));
        assertEquals("beep", context.getResources().getResourceEntryName(2131558400));
        assertEquals("file_provider", context.getResources().getResourceEntryName(2131820544));
        // The id already matched to beep is also checked for its type, so an entry of that name
        // under some other type would not pass.
        assertEquals("raw", context.getResources().getResourceTypeName(2131558400));
    }
}
