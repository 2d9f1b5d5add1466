/*
 * Contract for holding one set of credentials and applying one algorithm family to it: signing
 * sorted parameters, verifying response signatures, symmetric encryption with a supplied key, and
 * asymmetric encryption.
 */
package cn.elvania.openapis.common.auth;

import java.util.SortedMap;

public interface CredentialsProvider {
    void setCredentials(Credentials creds);

    Credentials getCredentials();

    String sign(SortedMap<String, String> params);

    boolean verify(String sourceData, String sign);

    byte[] encrypt(byte[] content, byte[] key) throws Exception;

    byte[] decrypt(byte[] content, byte[] key) throws Exception;

    byte[] asymmetricEncrypt(byte[] content) throws Exception;

    byte[] asymmetricDecrypt(byte[] content) throws Exception;
}
