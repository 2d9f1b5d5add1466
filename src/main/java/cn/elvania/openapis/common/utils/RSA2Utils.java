/*
 * Signs sorted parameter maps with SHA256withRSA, verifies response text, and wraps RSA public-key
 * encryption and private-key decryption, all through Hutool with Base64 key strings.
 */
package cn.elvania.openapis.common.utils;

import cn.hutool.core.codec.Base64;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;
import cn.hutool.crypto.asymmetric.Sign;
import cn.hutool.crypto.asymmetric.SignAlgorithm;

import java.nio.charset.StandardCharsets;
import java.util.SortedMap;

/**
 * RSA2（SHA256withRSA）签名验签与RSA（PKCS#1）加解密，密钥为Base64（私钥PKCS#8，公钥X.509）。
 */
public final class RSA2Utils {

    private RSA2Utils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Nothing is caught here, so a bad private key makes an exception leave sign, unlike verify,
     * which swallows failures.
     */
    public static String sign(SortedMap<String, String> params, String privateKey) {
        Sign signer = new Sign(SignAlgorithm.SHA256withRSA, privateKey, null);
        // The signed text is HttpUtil.getUrlParamsByMap of the map, with keys sorted and values
        // unencoded, so {b=2, a=1} signs the UTF-8 bytes of "a=1&b=2".
        return Base64.encode(signer.sign(HttpUtil.getUrlParamsByMap(params), StandardCharsets.UTF_8));
    }

    public static boolean verify(String content, String sign, String publicKey) {
        // Any failure, such as a bad key or malformed Base64, is logged and reported as false, so
        // callers see only a boolean.
        try {
            Sign verifier = new Sign(SignAlgorithm.SHA256withRSA, null, publicKey);
            return verifier.verify(content.getBytes(StandardCharsets.UTF_8), Base64.decode(sign));
        } catch (Exception e) {
            LogUtils.logException("响应验签异常", e);
            return false;
        }
    }

    public static byte[] encrypt(byte[] content, String publicKey) {
        // Bytes encrypted with the public key can be recovered only by decrypt with the matching
        // private key.
        return new RSA(null, publicKey).encrypt(content, KeyType.PublicKey);
    }

    public static byte[] decrypt(byte[] content, String privateKey) {
        return new RSA(privateKey, null).decrypt(content, KeyType.PrivateKey);
    }
}
