/*
 * Checks that GzipUtils.compress and decompress give back text with JSON punctuation and Chinese
 * characters unchanged, and that empty input to either returns null.
 */
package com.ym.ecpark.common.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GzipUtilsTest {

    @Test
    public void compressedTextComesBackWhole() {
        String text = "{\"A1\":[{\"e\":\"PushGet\"},{\"e\":\"PushClick\"}]} 中文";
        assertEquals(text, GzipUtils.decompress(GzipUtils.compress(text)));
    }

    @Test
    public void emptyInputGivesNull() {
        assertNull(GzipUtils.compress(""));
        assertNull(GzipUtils.decompress(new byte[0]));
    }
}
