/*
 * Serialises a YmStatCityInfo and reads a reply string through JsonUtils, comparing each result
 * with the same call made directly on Gson or org.json. It also checks that a map survives
 * mapToJson then jsonToMap, and that bad input gives 0 from getInt and null from fromJson.
 */
package com.ym.ecpark.common.stat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.ym.ecpark.common.stat.bean.YmStatCityInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** JSON through the monitoring agent's wrappers (NBSGsonInstrumentation, NBSJSONObjectInstrumentation) gives the plain calls' results. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void wrappedCallsGiveThePlainResults() throws Exception {
        YmStatCityInfo info = new YmStatCityInfo();
        info.setProvinceName("广东省");
        info.setCityName("深圳市");
        String json = JsonUtils.toJson(info, YmStatCityInfo.class);
        assertEquals(new Gson().toJson(info, YmStatCityInfo.class), json);
        assertEquals("深圳市", JsonUtils.fromJson(json, YmStatCityInfo.class).getCityName());

        String reply = "{\"code\":413,\"message\":\"exists\",\"data\":{\"path\":\"/a\"}}";
        assertEquals(new JSONObject(reply).optInt("code"), JsonUtils.getInt(reply, "code"));
        // The nested "data" object comes back as its JSON text, as optString returns it.
        assertEquals(new JSONObject(reply).optString("data"), JsonUtils.getString(reply, "data"));
        Map<String, String> extra = Map.of("from", "cart", "n", "2");
        assertEquals(new JSONObject(extra).toString(), JsonUtils.mapToJson(extra));
        assertEquals(extra, JsonUtils.jsonToMap(JsonUtils.mapToJson(extra)));

        assertEquals(0, JsonUtils.getInt("not json", "code"));
        // "[1]" parses as a JSON array, not an object, so it cannot fill a YmStatCityInfo and null
        // comes back.
        assertNull(JsonUtils.fromJson("[1]", YmStatCityInfo.class));
    }
}
