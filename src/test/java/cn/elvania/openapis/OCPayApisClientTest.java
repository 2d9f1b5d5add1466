/*
 * Drives OCPayApisClient against a GatewayStub that is started once on a free port, paying with
 * the MD5, RSA and SM2 credential providers in turn and checking that the answer echoes the
 * request. All tests share the keys from the stub's ocPayConfig, and the last test shows that an
 * answer whose sign fails verification comes out as an IOException.
 */
package cn.elvania.openapis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.elvania.openapis.common.auth.CredentialsProvider;
import cn.elvania.openapis.common.auth.OCPayMD5CredentialsProvider;
import cn.elvania.openapis.common.auth.OCPayRSACredentialsProvider;
import cn.elvania.openapis.common.auth.OCPaySM2CredentialsProvider;
import cn.elvania.openapis.parser.ResponseParseException;
import cn.elvania.openapis.stubs.GatewayStub;
import cn.hutool.core.codec.Base64;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OCPayApisClientTest {

    private static GatewayStub gateway;
    private static Map<String, String> keys;

    @BeforeAll
    static void startGateway() throws IOException {
        // Port 0 lets the operating system pick a free port, and the endpoints are read back from
        // the running server.
        gateway = new GatewayStub(0);
        keys = gateway.ocPayConfig();
    }

    @AfterAll
    static void stopGateway() {
        gateway.stop();
    }

    /** Pays through the client and checks that the answer carries the request's fields back. */
    private static Map<String, String> pay(CredentialsProvider provider) throws IOException, ResponseParseException {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("trxamt", "100");
        // The body holds a space, & and =, so the test covers a value that must be URL-encoded on
        // the wire and still arrive unchanged.
        params.put("body", "商品 a&b=c");
        return new OCPayApisClient(gateway.getOcPayEndpoint(), provider).requestApis("/unitorder/pay", params);
    }

    private static void assertPaid(Map<String, String> answer) {
        assertEquals("SUCCESS", answer.get("retcode"));
        // The stub answers with the verified request map itself plus retcode, so body comes back
        // only when the request's signature verified.
        assertEquals("商品 a&b=c", answer.get("body"));
    }

    @Test
    void md5SignedRequest() throws Exception {
        assertPaid(pay(new OCPayMD5CredentialsProvider(keys.get("appId"), keys.get("md5Key"))));
    }

    @Test
    void rsaSignedRequest() throws Exception {
        assertPaid(pay(new OCPayRSACredentialsProvider(keys.get("appId"), keys.get("rsaPublicKey"), keys.get("rsaPrivateKey"))));
    }

    @Test
    void sm2SignedRequest() throws Exception {
        assertPaid(pay(new OCPaySM2CredentialsProvider(keys.get("appId"), keys.get("sm2PublicKey"), keys.get("sm2PrivateKey"))));
    }

    @Test
    void everyAnswerIsVerified() {
        OCPayRSACredentialsProvider ownPublicKey = new OCPayRSACredentialsProvider(keys.get("appId"),
                Base64.encode(gateway.callerRsa.getPublic().getEncoded()), keys.get("rsaPrivateKey"));
        assertThrows(IOException.class, () -> pay(ownPublicKey));
        // the gateway's FAIL answer is signed with the right key, which this caller does not hold
        assertThrows(IOException.class, () -> pay(new OCPayMD5CredentialsProvider(keys.get("appId"), "wrong key")));
    }
}
