/*
 * Encrypts text by handing it with a fixed key string to AesUtils.encrypt.
 */
package app.crypto;

public class AesEncryptor implements Encryptor {

    @Override
    public String encrypt(String content) {
        String privateKey = "YOUR_AES_KEY";
        return AesUtils.encrypt(content, privateKey);
    }
}
