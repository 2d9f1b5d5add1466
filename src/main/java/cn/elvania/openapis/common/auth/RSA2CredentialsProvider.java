/*
 * Unlike the OCPay providers, this class implements every operation. It signs and verifies with
 * RSA through RSA2Utils, uses AES for symmetric encryption with a key the caller supplies, and
 * does RSA encryption to the service's public key, with decryption by the caller's private key.
 */
package cn.elvania.openapis.common.auth;

import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.symmetric.AES;
import cn.elvania.openapis.common.utils.RSA2Utils;

import java.util.SortedMap;

public class RSA2CredentialsProvider implements CredentialsProvider {
    private Credentials creds;

    public RSA2CredentialsProvider(String appId, String providerPublicKey, String callerPrivateKey) {
        // The three-argument DefaultCredentials constructor leaves the sign type as "RSA2".
        this.setCredentials(new DefaultCredentials(appId, providerPublicKey, callerPrivateKey));
    }

    public synchronized void setCredentials(Credentials creds) {
        this.creds = creds;
    }

    public synchronized Credentials getCredentials() {
        return this.creds;
    }

    public String sign(SortedMap<String, String> paramMap) {
        return RSA2Utils.sign(paramMap, this.creds.getCallerPrivateKey());
    }

    public boolean verify(String paramStr, String sign) {
        return RSA2Utils.verify(paramStr, sign, this.creds.getProviderPublicKey());
    }

    public byte[] encrypt(byte[] content, byte[] key) throws Exception {
        // A new ECB cipher with zero padding is built on each call. The key must be 16, 24 or 32
        // bytes for AES, and encrypt and decrypt must use the same key.
        AES aes = new AES(Mode.ECB, Padding.ZeroPadding, key);
        return aes.encrypt(content);
    }

    public byte[] decrypt(byte[] content, byte[] key) throws Exception {
        AES aes = new AES(Mode.ECB, Padding.ZeroPadding, key);
        return aes.decrypt(content);
    }

    /**
     * Data is encrypted to the service's public key, so only the service can read it;
     * asymmetricDecrypt is the reverse, for data sent to the caller.
     */
    public byte[] asymmetricEncrypt(byte[] content) throws Exception {
        return RSA2Utils.encrypt(content, this.creds.getProviderPublicKey());
    }

    public byte[] asymmetricDecrypt(byte[] content) throws Exception {
        return RSA2Utils.decrypt(content, this.creds.getCallerPrivateKey());
    }
}
