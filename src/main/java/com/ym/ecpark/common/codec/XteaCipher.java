/*
 * Turns a string into a Base64 cipher text and back. encrypt gzips the string, writes the
 * compressed bytes as uppercase hex, pads that hex and XTEA-encrypts it in 8-byte blocks with the
 * fixed key, then Base64-encodes the result and passes it through CharsetUtils.encode. decrypt
 * undoes the Base64, the blocks, the padding, the hex and the gzip in reverse order. Both
 * directions must use the same key and round count, 32.
 */
package com.ym.ecpark.common.codec;

import com.ym.ecpark.common.utils.CharsetUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class XteaCipher {
	private static final int key[] = {0x1A2B3C4D, 0x5E6F7081, 0x92A3B4C5, 0xD6E7F809};

	/**
	 * Encrypts the 8 bytes at offset as two big-endian words. Each round adds delta to sum, then
	 * mixes v1 into v0 and the new v0 into v1, so decryptBlock runs these steps backwards.
	 */
	private static byte[] encryptBlock(byte[] data, int offset, int key[], int numRounds) {
		int v[] = toIntArray(data, offset);
		int v0 = v[0], v1 = v[1], sum = 0, i;
		int delta = 0x9E3779B9;
		int k0 = key[0], k1 = key[1], k2 = key[2], k3 = key[3];
		for (i = 0; i < numRounds; i++) {
			sum += delta;
			v0 += ((v1 << 4) + k0) ^ (v1 + sum) ^ ((v1 >> 5) + k1);
			v1 += ((v0 << 4) + k2) ^ (v0 + sum) ^ ((v0 >> 5) + k3);
		}
		v[0] = v0;
		v[1] = v1;
		return toByteArray(v, 0);
	}

	private static byte[] decryptBlock(byte[] data, int offset, int key[], int numRounds) {
		int v[] = toIntArray(data, offset);
		int v0 = v[0], v1 = v[1], sum, i;
		int delta = 0x9E3779B9;
		int k0 = key[0], k1 = key[1], k2 = key[2], k3 = key[3];
		// Decryption starts sum at the value encryption reached after numRounds additions; the
		// else branch computes that product directly, with the same int wraparound the encrypt
		// loop has.
		if (numRounds == 32) {
			sum = 0xC6EF3720;
		} else if (numRounds == 16) {
			sum = 0xE3779B90;
		} else {
			sum = delta * numRounds;
		}
		for (i = 0; i < numRounds; i++) {
			v1 -= ((v0 << 4) + k2) ^ (v0 + sum) ^ ((v0 >> 5) + k3);
			v0 -= ((v1 << 4) + k0) ^ (v1 + sum) ^ ((v1 >> 5) + k1);
			sum -= delta;
		}
		v[0] = v0;
		v[1] = v1;
		return toByteArray(v, 0);
	}

	/**
	 * Packs bytes big-endian from offset to the end of data; the block routines read only the
	 * first two words.
	 */
	private static int[] toIntArray(byte[] data, int offset) {
		int results[] = new int[data.length >> 2];
		for (int i = 0, j = offset; j < data.length; i++, j += 4) {
			// toUnsigned stops sign extension of the lower three bytes. The top byte needs no such
			// step, because the shift by 24 pushes its extension out.
			results[i] = (toUnsigned(data[j + 3])) | (toUnsigned(data[j + 2]) << 8) | (toUnsigned(data[j + 1]) << 16)
					| ((int) data[j] << 24);
		}
		return results;
	}

	private static byte[] toByteArray(int[] data, int offset) {
		byte[] results = new byte[data.length << 2];
		for (int i = 0, j = offset; j < results.length; i++, j += 4) {
			results[j + 3] = (byte) (data[i] & 0xFF);
			results[j + 2] = (byte) ((data[i] >> 8) & 0xFF);
			results[j + 1] = (byte) ((data[i] >> 16) & 0xFF);
			results[j] = (byte) ((data[i] >> 24) & 0xFF);
		}
		return results;
	}

	public static byte[] encryptBytes(String data) {
		byte[] bytesIn = data.getBytes();
		// pad to a multiple of 8; the first byte stores the padding length
		int rand = 8 - (bytesIn.length % 8);
		byte[] temp = new byte[bytesIn.length + rand];
		temp[0] = (byte)rand;
		System.arraycopy(bytesIn, 0, temp, rand, bytesIn.length);

		byte results[] = new byte[temp.length];
		for (int i = 0; i < results.length; i += 8) {
			byte[] bytesOut = encryptBlock(temp, i, key, 32);
			System.arraycopy(bytesOut, 0, results, i, 8);
		}

		return results;
	}

	public static String encrypt(String data) throws UnsupportedEncodingException {
		String dataGzip = toHex(GzipUtils.compress(data));

		String result = android.util.Base64.encodeToString(encryptBytes(dataGzip), 0);
		return result == null? result : CharsetUtils.encode(result);
	}

	public static String decryptBytes(byte[] bytes) {
		byte[] rb = null;
		byte[] temp = new byte[bytes.length];

		for (int i = 0; i < bytes.length; i += 8) {
			rb = decryptBlock(bytes, i, key, 32);
			System.arraycopy(rb, 0, temp, i, 8);
		}
		// The first decrypted byte is the pad length written by encryptBytes; the text is
		// everything after that many bytes.
		byte rand = temp[0];
		int newLen = temp.length - rand;
		String str = new String(temp, rand, newLen);
		return str;
	}

	public static String decrypt(String data) {
		byte[] zipBytes = null;
		try {
			byte[] bytes = android.util.Base64.decode(data, 0);
			byte[] xteaBytes = fromHex(decryptBytes(bytes));
			zipBytes = xteaBytes;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return GzipUtils.decompress(zipBytes);
	}
	
	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		// compress gives null for an empty string: no bytes, no hex
		if (bytes == null) {
			return hex.toString();
		}
		for (byte b : bytes) {
			// Negative bytes widen to eight hex digits, so -1 gives ffffffff and only the last two
			// digits are kept. 5 gives 5, which is padded to 05.
			String hexString = Integer.toHexString(b);
			switch (hexString.length()) {
			case 0:
			case 1:
				hexString = "0" + hexString;
				break;
			default:
				hexString = hexString.substring(hexString.length() - 2);
				break;
			}
			hex.append(hexString);
		}
		return hex.toString().toUpperCase(Locale.getDefault());
	}

	private static byte[] fromHex(String hexString) {
		if (hexString.length() % 2 != 0) {
			hexString = "" + hexString;
		}

		byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int n = i * 2;
			bytes[i] = (byte) (hexValue(hexString.charAt(n)) * 16 + hexValue(hexString.charAt(n + 1)));
		}
		return bytes;
	}

	private static int toUnsigned(byte b) {
		return (b < 0) ? 256 + b : b;
	}

	/**
	 * Maps 0-9, A-F (65-70) and a-f (97-102) to 0-15; any other character counts as 0.
	 */
	private static int hexValue(char num) {
		if (num >= '0' && num <= '9') {
			return num - 48;
		} else if (num >= 65 && num <= 70) {
			return 10 + (num - 65);
		} else if (num >= 97 && num <= 102) {
			return 10 + (num - 97);
		}
		return 0;
	}

}
