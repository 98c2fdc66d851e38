/*
 * Implements StringCipher by handing both directions to XteaCipher; encrypt returns null when the
 * encoding step throws.
 */
package com.ym.ecpark.common.codec;

import java.io.UnsupportedEncodingException;

public class DefaultStringCipher implements StringCipher {

	@Override
	public String encrypt(String str) {
		try {
			return XteaCipher.encrypt(str);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String decrypt(String str) {
		return XteaCipher.decrypt(str);
	}

}
