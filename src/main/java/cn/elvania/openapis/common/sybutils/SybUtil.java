/*
 * Produces the OCPay signatures: a hex MD5 digest of the given bytes, and SHA1withRSA signatures
 * over content encoded in the caller's charset, with Base64 key strings that Hutool's Sign parses.
 */
package cn.elvania.openapis.common.sybutils;

import cn.hutool.core.codec.Base64;
import cn.hutool.crypto.asymmetric.Sign;
import cn.hutool.crypto.asymmetric.SignAlgorithm;
import cn.hutool.crypto.digest.DigestUtil;

/**
 * OCPay签名工具：MD5与RSA（SHA1withRSA），密钥为Base64。
 */
public final class SybUtil {

    private SybUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static String md5(byte[] content) {
        return DigestUtil.md5Hex(content);
    }

    /**
     * An unknown charset name makes getBytes throw UnsupportedEncodingException, which the throws
     * clause passes on.
     */
    public static String rsaSign(String content, String privateKey, String charset) throws Exception {
        Sign signer = new Sign(SignAlgorithm.SHA1withRSA, privateKey, null);
        return Base64.encode(signer.sign(content.getBytes(charset)));
    }

    public static boolean rsaVerifyPublickey(String content, String sign, String publicKey, String charset)
            throws Exception {
        Sign verifier = new Sign(SignAlgorithm.SHA1withRSA, null, publicKey);
        // The sign argument is Base64 text and is decoded first, and the content must be encoded
        // with the same charset the signer used.
        return verifier.verify(content.getBytes(charset), Base64.decode(sign));
    }
}
