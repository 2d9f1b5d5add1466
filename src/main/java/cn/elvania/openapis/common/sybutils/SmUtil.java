/*
 * Signs and verifies bytes with SM3withSM2 through Hutool's SM2, after decoding the Base64 key
 * strings into JDK key objects. The userId's UTF-8 bytes enter the signature, so signer and
 * verifier must use the same ID or verification fails.
 */
package cn.elvania.openapis.common.sybutils;

import cn.hutool.core.codec.Base64;
import cn.hutool.crypto.KeyUtil;
import cn.hutool.crypto.asymmetric.SM2;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * 国密SM3withSM2签名验签，密钥为Base64（私钥PKCS#8，公钥X.509）。
 */
public final class SmUtil {

    private static final String SM2_ALGORITHM = "SM2";

    private SmUtil() {
        throw new IllegalStateException("Utility class");
    }

    public static PrivateKey privKeySM2FromBase64Str(String privateKey) {
        return KeyUtil.generatePrivateKey(SM2_ALGORITHM, Base64.decode(privateKey));
    }

    public static PublicKey pubKeySM2FromBase64Str(String publicKey) {
        return KeyUtil.generatePublicKey(SM2_ALGORITHM, Base64.decode(publicKey));
    }

    public static String signSM3SM2RetBase64(PrivateKey privateKey, String userId, byte[] data) {
        // The signer holds only a private key, and the raw signature bytes are returned as Base64
        // text.
        return Base64.encode(new SM2(privateKey, null).sign(data, userId.getBytes(StandardCharsets.UTF_8)));
    }

    public static boolean verifySM3SM2(PublicKey publicKey, String userId, byte[] sign, byte[] data) {
        // The verifier holds only a public key, and sign must be the raw signature bytes, not
        // Base64 text.
        return new SM2(null, publicKey).verify(data, sign, userId.getBytes(StandardCharsets.UTF_8));
    }
}
