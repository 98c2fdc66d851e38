/*
 * Declares the encrypt and decrypt string operations that DefaultStringCipher implements.
 */
package com.ym.ecpark.common.codec;

public interface StringCipher {
	String encrypt(String str);
	String decrypt(String str);
}
