/*
 * Immutable holder of an app id, the service's public key, the caller's private key and a sign
 * type label. Providers read these values through the getters when they sign, verify or encrypt.
 */
package cn.elvania.openapis.common.auth;

/**
 * 默认凭证
 */
public class DefaultCredentials implements Credentials {
    private final String appId;
    private final String providerPublicKey;
    private final String callerPrivateKey;
    private final String signType;

    /**
     * Without an explicit sign type the label defaults to "RSA2"; this is the form
     * RSA2CredentialsProvider uses.
     */
    public DefaultCredentials(String appId, String providerPublicKey, String callerPrivateKey) {
        this(appId, providerPublicKey, callerPrivateKey, "RSA2");
    }

    public DefaultCredentials(String appId, String providerPublicKey, String callerPrivateKey, String signType) {
        this.appId = appId;
        this.providerPublicKey = providerPublicKey;
        this.callerPrivateKey = callerPrivateKey;
        this.signType = signType;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getProviderPublicKey() {
        return this.providerPublicKey;
    }

    public String getCallerPrivateKey() {
        return this.callerPrivateKey;
    }

    public String getSignType() {
        return signType;
    }

}
