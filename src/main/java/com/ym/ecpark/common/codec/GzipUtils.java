/*
 * Gzip-compresses a string's bytes in a given charset (UTF-8 by default) and inflates such bytes
 * back into a string. A null or empty input gives null in both directions.
 */
package com.ym.ecpark.common.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

	private static String defaultCharset = "utf-8";

	public static byte[] compress(String str) {
		return compress(str, defaultCharset);
	}

	public static byte[] compress(String str, String charset) {
		if (str == null || str.length() == 0) {
			return null;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = null;
		try {
			gzip = new GZIPOutputStream(bos);
			gzip.write(str.getBytes(charset));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the gzip stream writes its trailer into bos, so toByteArray has to run after
			// this; after an earlier IOException the method returns whatever bytes were already
			// written.
			if (gzip != null) {
				try {
					gzip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bos.toByteArray();
	}
	
	public static String decompress(byte[] zipData) {
		return decompress(zipData, defaultCharset);
	}

	public static String decompress(byte[] zipData, String charset) {
		if (zipData == null || zipData.length == 0) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ByteArrayInputStream bis = new ByteArrayInputStream(zipData);
		try {
			GZIPInputStream gzip = new GZIPInputStream(bis);
			byte[] buf = new byte[256];
			int num = -1;
			// read returns -1 at the end of the gzip stream, so the data is copied through the
			// 256-byte buffer in chunks until then.
			while ((num = gzip.read(buf)) >= 0) {
				bos.write(buf, 0, num);
			}
			return bos.toString(charset);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
