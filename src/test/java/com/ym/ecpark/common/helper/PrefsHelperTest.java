/*
 * Writes two strings through a mode-2 PrefsHelper and reads the raw SharedPreferences file of the
 * same name to show neither plain value was stored. A fresh PrefsHelper then reads them back, so
 * decoding needs nothing kept by the writer. A mode-1 helper is checked to store its text as
 * given.
 */
package com.ym.ecpark.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    @Test
    public void mode2StoresStringsEncryptedAndReadsThemBack() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsHelper prefs = new PrefsHelper(context, "secure", 2);
        prefs.putString("token", "abc-123");
        prefs.putString("name", "张三 of 上海");
        SharedPreferences raw = context.getSharedPreferences("secure", Context.MODE_PRIVATE);

        for (String key : new String[] {"token", "name"}) {
            String stored = raw.getString(key, "");
            assertFalse(stored.isEmpty());
            // The stored text is the failure message, so a failure shows what was written;
            // matching fragments rather than the whole value also fails a value that is only
            // partly encoded.
            assertFalse(stored, stored.contains("abc") || stored.contains("张三"));
        }
        PrefsHelper again = new PrefsHelper(context, "secure", 2);
        assertEquals("abc-123", again.getString("token"));
        assertEquals("张三 of 上海", again.getString("name"));
        assertEquals("none", again.getString("missing", "none"));

        // mode 1 keeps the text as it is
        new PrefsHelper(context, "plain", 1).putString("token", "abc-123");
        assertEquals("abc-123", context.getSharedPreferences("plain", Context.MODE_PRIVATE).getString("token", ""));
    }
}
