/*
 * Returns a fresh 16-byte (128-bit) key from one shared SecureRandom on each call; SecureRandom is
 * thread-safe, so concurrent callers can share it.
 */
package cn.elvania.openapis.common.utils;

import java.security.SecureRandom;

/**
 * 报文加密密钥工具类。
 */
public final class TokenUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private TokenUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 每次请求新生成的16字节随机密钥（AES-128/SM4）。
     */
    public static byte[] generateRandomKey() {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return key;
    }
}
