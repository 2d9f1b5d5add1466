/*
 * Signs sorted parameter strings and verifies response text with SM3withSM2 through Hutool's SM2,
 * with keys given as hex strings and signatures as Base64.
 */
package cn.elvania.openapis.common.utils;

import cn.hutool.core.codec.Base64;
import cn.hutool.crypto.BCUtil;
import cn.hutool.crypto.asymmetric.SM2;

import java.nio.charset.StandardCharsets;
import java.util.SortedMap;

/**
 * 国密SM3withSM2签名验签：私钥为hutool SM2所取的十六进制，公钥为128位十六进制x||y，签名为Base64。
 */
public final class SM2Utils {

    private SM2Utils() {
        throw new IllegalStateException("Utility class");
    }

    public static String sign(SortedMap<String, String> params, String privateKey) {
        SM2 sm2 = new SM2(privateKey, null);
        // Signs the UTF-8 bytes of the same sorted, unencoded string that RSA2Utils signs. No user
        // ID is passed, so the library's default ID applies and a verifier must use it too.
        return Base64.encode(sm2.sign(HttpUtil.getUrlParamsByMap(params).getBytes(StandardCharsets.UTF_8)));
    }

    public static boolean verify(String content, String sign, String publicKey) {
        try {
            // The 128-character hex public key is split into x (characters 0 to 63) and y (64 to
            // 127). A shorter key makes substring throw, and the catch turns that into false.
            SM2 sm2 = new SM2(null, BCUtil.toSm2Params(publicKey.substring(0, 64), publicKey.substring(64, 128)));
            return sm2.verify(content.getBytes(StandardCharsets.UTF_8), Base64.decode(sign));
        } catch (Exception e) {
            LogUtils.logException("响应验签异常", e);
            return false;
        }
    }
}
