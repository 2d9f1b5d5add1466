/*
 * Signs request parameters with the caller's RSA private key and checks response text with the
 * service's RSA public key through SybUtil, using UTF-8 throughout. The parameters are first
 * joined into one string by HttpUtil in the map's sorted key order, and the debug log shows that
 * same string. Failures never propagate: sign returns null and verify returns false. All of the
 * encryption methods throw UnsupportedOperationException.
 */
package cn.elvania.openapis.common.auth;

import cn.elvania.openapis.common.sybutils.SybUtil;
import cn.elvania.openapis.common.utils.HttpUtil;
import cn.elvania.openapis.common.utils.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.SortedMap;

/**
 * RSA签名验签
 */
public class OCPayRSACredentialsProvider implements CredentialsProvider {
    private Credentials creds;

    private static final String UNSUPPORTED_METHOD = "不支持此方法";

    public OCPayRSACredentialsProvider(String appId, String providerPublicKey, String callerPrivateKey) {
        // The credentials are labelled "RSA"; unlike RSA2CredentialsProvider, this class does no
        // encryption.
        this.setCredentials(new DefaultCredentials(appId, providerPublicKey, callerPrivateKey, "RSA"));
    }

    @Override
    public synchronized void setCredentials(Credentials creds) {
        this.creds = creds;
    }

    /**
     * Synchronized together with setCredentials, so a reader sees the credentials that were last
     * set.
     */
    @Override
    public synchronized Credentials getCredentials() {
        return creds;
    }

    @Override
    public String sign(SortedMap<String, String> paramMap) {
        try {
            String content = HttpUtil.getUrlParamsByMap(paramMap);

            if (LogUtils.isDebugEnabled()) {
                LogUtils.debug("待签名数据：" + content);
            }

            return SybUtil.rsaSign(content, creds.getCallerPrivateKey(), StandardCharsets.UTF_8.name());

        } catch (Exception e) {
            LogUtils.logException("生成签名异常", e);
            // A null result means signing failed, for example when the credentials were set to
            // null; the cause appears only in the log.
            return null;
        }
    }

    @Override
    public boolean verify(String paramStr, String sign) {
        try {

            if (LogUtils.isDebugEnabled()) {
                LogUtils.debug("待验签数据：" + paramStr);
            }

            // The response is checked with the service's public key, not the caller's. Any
            // exception thrown by the check ends as false.
            return SybUtil.rsaVerifyPublickey(paramStr, sign, creds.getProviderPublicKey(), StandardCharsets.UTF_8.name());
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
