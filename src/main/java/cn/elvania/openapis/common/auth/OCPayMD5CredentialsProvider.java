/*
 * Signs requests and checks responses with an MD5 digest over parameter text that includes a
 * shared secret, which is stored as the caller private key. sign adds the secret to the sorted
 * parameters only while it builds the text, so the debug log shows the parameters without it. All
 * of the encryption methods throw UnsupportedOperationException.
 */
package cn.elvania.openapis.common.auth;

import cn.elvania.openapis.common.sybutils.SybUtil;
import cn.elvania.openapis.common.utils.HttpUtil;
import cn.elvania.openapis.common.utils.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.SortedMap;

/**
 * MD5签名验签
 */
public class OCPayMD5CredentialsProvider implements CredentialsProvider {
    private Credentials creds;

    private static final String UNSUPPORTED_METHOD = "不支持此方法";

    /**
     * This scheme has no public key, so that slot is null and the sign type is set to "MD5".
     */
    public OCPayMD5CredentialsProvider(String appId, String key) {
        this.setCredentials(new DefaultCredentials(appId, null, key, "MD5"));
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
            // The secret goes in under the name "key" at its sorted position. A caller entry named
            // "key" would be replaced and then removed, and the caller's map is changed while the
            // call runs.
            paramMap.put("key", creds.getCallerPrivateKey());
            String content = HttpUtil.getUrlParamsByMap(paramMap);
            paramMap.remove("key");

            if (LogUtils.isDebugEnabled()) {
                // 日志中不输出key
                LogUtils.debug("待签名数据：" + HttpUtil.getUrlParamsByMap(paramMap));
            }

            return SybUtil.md5(content.getBytes(StandardCharsets.UTF_8));

        } catch (Exception e) {
            LogUtils.logException("生成签名异常", e);
            // Any failure, including credentials set to null, is logged and returns null instead
            // of an exception.
            return null;
        }
    }

    @Override
    public boolean verify(String paramStr, String sign) {
        try {
            if (LogUtils.isDebugEnabled()) {
                LogUtils.debug("待验签数据：" + paramStr);
            }

            // A null sign throws NullPointerException here, and the catch turns that into false;
            // letter case is ignored in the comparison.
            return sign.equalsIgnoreCase(SybUtil.md5(paramStr.getBytes(StandardCharsets.UTF_8)));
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
