package app.crypto;

/**
 * 加密
 *
 */

public interface Encryptor {

    /**
     * 对原样文本进行加密
     *
     * @param content 原样文本
     * @return 密文
     */
    String encrypt(String content);
}
