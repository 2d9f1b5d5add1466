/*
 * Implements every operation with the Chinese national algorithms: SM2 signing and verifying
 * through SM2Utils, SM4 for symmetric encryption with a key the caller supplies, and SM2
 * public-key encryption. Keys are hex strings, and the public key is kept as 128 hex characters
 * that split into two 64-character coordinates.
 */
package cn.elvania.openapis.common.auth;

import cn.hutool.crypto.BCUtil;
import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.asymmetric.SM2;
import cn.hutool.crypto.symmetric.SM4;
import cn.elvania.openapis.common.utils.SM2Utils;

import java.util.Objects;
import java.util.SortedMap;

public class SM2CredentialsProvider implements CredentialsProvider {
    private Credentials creds;

    public SM2CredentialsProvider(String appId, String providerPublicKey, String callerPrivateKey) {
        // A 130-character key loses its first two characters and keeps 128, the length that
        // asymmetricEncrypt splits. A null key throws NullPointerException here.
        if (providerPublicKey.length() == 130) {
            providerPublicKey = providerPublicKey.substring(2);
        }

        this.setCredentials(new DefaultCredentials(appId, providerPublicKey, callerPrivateKey, "SM2"));
    }

    public synchronized void setCredentials(Credentials creds) {
        // Rejecting null here means no later method fails because creds is missing.
        if (Objects.isNull(creds)) {
            throw new IllegalArgumentException("参数错误：credentials为null");
        } else {
            this.creds = creds;
        }
    }

    public synchronized Credentials getCredentials() {
        return this.creds;
    }

    public String sign(SortedMap<String, String> paramMap) {
        return SM2Utils.sign(paramMap, this.creds.getCallerPrivateKey());
    }

    public boolean verify(String paramStr, String sign) {
        return SM2Utils.verify(paramStr, sign, this.creds.getProviderPublicKey());
    }

    public byte[] encrypt(byte[] content, byte[] key) throws Exception {
        // SM4 takes a 16-byte key; a new ECB cipher with zero padding is built on each call.
        SM4 sm4 = new SM4(Mode.ECB, Padding.ZeroPadding, key);
        return sm4.encrypt(content);
    }

    public byte[] decrypt(byte[] content, byte[] key) throws Exception {
        SM4 sm4 = new SM4(Mode.ECB, Padding.ZeroPadding, key);
        return sm4.decrypt(content);
    }

    public byte[] asymmetricEncrypt(byte[] content) throws Exception {
        String publicKeyHex = this.creds.getProviderPublicKey();
        // Characters 0 to 63 become x and characters 64 to 127 become y. With no private key
        // given, this SM2 instance can only encrypt.
        SM2 sm2 = new SM2(null, BCUtil.toSm2Params(publicKeyHex.substring(0, 64), publicKeyHex.substring(64, 128)));
        return sm2.encrypt(content);
    }

    public byte[] asymmetricDecrypt(byte[] content) throws Exception {
        String privateKeyHex = this.creds.getCallerPrivateKey();
        SM2 sm2 = new SM2(privateKeyHex, null);
        return sm2.decrypt(content);
    }
}
