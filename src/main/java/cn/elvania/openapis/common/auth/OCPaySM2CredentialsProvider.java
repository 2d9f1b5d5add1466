/*
 * Signs requests and verifies responses with SM2 over SM3 digests through SmUtil, with keys held
 * as Base64 strings. The private key is decoded on every sign call and the public key on every
 * verify call, so replaced credentials take effect at once. Signing uses the caller's app id as
 * the SM2 user id, while verifying uses the fixed PROVIDER_USER_ID, so both sides must use the
 * same ids for signatures to match. Failures are logged and return null or false, and all of the
 * encryption methods throw UnsupportedOperationException.
 */
package cn.elvania.openapis.common.auth;

import cn.elvania.openapis.common.sybutils.SmUtil;
import cn.elvania.openapis.common.utils.HttpUtil;
import cn.elvania.openapis.common.utils.LogUtils;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.SortedMap;

import org.apache.commons.codec.binary.Base64;

/**
 * 国密签名验签
 */
public class OCPaySM2CredentialsProvider implements CredentialsProvider {
    private Credentials creds;

    private static final String UNSUPPORTED_METHOD = "不支持此方法";

    /** 服务方签名所用的SM2用户ID，验签时使用 */
    public static final String PROVIDER_USER_ID = "Allinpay";

    public OCPaySM2CredentialsProvider(String appId, String providerPublicKey, String callerPrivateKey) {
        // The sign type is recorded as "SM2"; both keys are kept as given and decoded only when
        // they are used.
        this.setCredentials(new DefaultCredentials(appId, providerPublicKey, callerPrivateKey, "SM2"));
    }

    @Override
    public synchronized void setCredentials(Credentials creds) {
        this.creds = creds;
    }

    @Override
    public Credentials getCredentials() {
        return creds;
    }

    @Override
    public String sign(SortedMap<String, String> paramMap) {
        try {
            String content = HttpUtil.getUrlParamsByMap(paramMap);

            if (LogUtils.isDebugEnabled()) {
                LogUtils.debug("待签名数据：" + content);
            }

            // 签名算法 sm3withsm2
            PrivateKey privkey = SmUtil.privKeySM2FromBase64Str(creds.getCallerPrivateKey());
            // The appId serves as the signer id here, so changing the appId changes every
            // signature even when the key stays the same.
            return SmUtil.signSM3SM2RetBase64(privkey, creds.getAppId(), content.getBytes(StandardCharsets.UTF_8));

        } catch (Exception e) {
            LogUtils.logException("生成签名异常", e);
            return null;
        }
    }

    @Override
    public boolean verify(String paramStr, String sign) {
        // The sign argument is Base64 text that is decoded before the check, and the response data
        // is hashed as UTF-8 bytes.
        try {

            if (LogUtils.isDebugEnabled()) {
                LogUtils.debug("待验签数据：" + paramStr);
            }

            // 签名算法 sm3withsm2
            return SmUtil.verifySM3SM2(SmUtil.pubKeySM2FromBase64Str(creds.getProviderPublicKey()), PROVIDER_USER_ID, Base64.decodeBase64(sign), paramStr.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtils.logException("响应验签异常", e);
        }
        return false;
    }

    @Override
    public byte[] encrypt(byte[] content, byte[] key) throws Exception {
        throw new UnsupportedOperationException(UNSUPPORTED_METHOD);
    }


    @Override
    public byte[] decrypt(byte[] content, byte[] key) throws Exception {
        throw new UnsupportedOperationException(UNSUPPORTED_METHOD);
    }

    @Override
    public byte[] asymmetricEncrypt(byte[] content) throws Exception {
        throw new UnsupportedOperationException(UNSUPPORTED_METHOD);
    }

    @Override
    public byte[] asymmetricDecrypt(byte[] content) throws Exception {
        throw new UnsupportedOperationException(UNSUPPORTED_METHOD);
    }
}
