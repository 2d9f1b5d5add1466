/*
 * Runs OpenApisClient, SimpleExample and DefaultOpenApisOperation against one GatewayStub for both
 * the RSA2 and SM2 sign types, and against a bare HttpServer for answers that are signed but
 * unreadable. The tests cover the full round trip of sign, encrypt, decrypt and echo, URLs built
 * for direct use, the raw HTTP call with its user agent and timing, proxy routing, and the refusal
 * of answers that fail verification, decryption or JSON parsing.
 */
package cn.elvania.openapis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.elvania.openapis.common.auth.CredentialsProvider;
import cn.elvania.openapis.common.auth.RSA2CredentialsProvider;
import cn.elvania.openapis.common.auth.SM2CredentialsProvider;
import cn.elvania.openapis.common.comm.DefaultServiceClient;
import cn.elvania.openapis.common.comm.ResponseMessage;
import cn.elvania.openapis.common.utils.RSA2Utils;
import cn.elvania.openapis.common.utils.VersionInfoUtils;
import cn.elvania.openapis.example.SimpleExample;
import cn.elvania.openapis.internal.DefaultOpenApisOperation;
import cn.elvania.openapis.model.GenericResult;
import cn.elvania.openapis.parser.ResponseParseException;
import cn.elvania.openapis.stubs.GatewayStub;
import cn.hutool.core.codec.Base64;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OpenApisClientTest {

    private static GatewayStub gateway;

    @BeforeAll
    static void startGateway() throws IOException {
        gateway = new GatewayStub(0);
    }

    @AfterAll
    static void stopGateway() {
        gateway.stop();
    }

    /**
     * Builds the caller's side from gateway.config, which pairs the gateway's public key with the
     * caller's private key; any sign type other than RSA2 gets the SM2 provider.
     */
    private static CredentialsProvider provider(String signType) {
        Map<String, String> config = gateway.config(signType);
        return "RSA2".equals(signType)
                ? new RSA2CredentialsProvider(config.get("appId"), config.get("publicKey"), config.get("privateKey"))
                : new SM2CredentialsProvider(config.get("appId"), config.get("publicKey"), config.get("privateKey"));
    }

    /** The gateway answers a request whose sign it verified and whose bizContent it decrypted with a token. */
    private static boolean accepted(String url) throws IOException {
        // A plain OkHttpClient sends the URL unchanged, so acceptance depends only on its query.
        // The stub adds token to its answer only after the sign verifies and the bizContent
        // decrypts.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return new Gson().fromJson(response.body().string(), Map.class).containsKey("token");
        }
    }

    @Test
    void simpleExampleGetsTheBizContentBackWithEachSignType() throws Exception {
        for (String signType : new String[] {"RSA2", "SM2"}) {
            String config = new Gson().toJson(gateway.config(signType));
            // The expected JSON is the stub's result object: code 10000, the method and version
            // sent, and the decrypted bizContent parsed back, so {"id":12} returns as a nested
            // object.
            assertEquals("{\"code\":\"10000\",\"method\":\"member.query\",\"version\":\"2.0\",\"bizContent\":{\"id\":12}}",
                    SimpleExample.doRequest(config, "member.query", "2.0", "{\"id\":12}"), signType);
        }
        // Replacing the quoted value "SM2" with "DSA" keeps every key in place but names a sign
        // type that SimpleExample rejects with UnsupportedOperationException.
        String unsupported = new Gson().toJson(gateway.config("SM2")).replace("\"SM2\"", "\"DSA\"");
        assertThrows(UnsupportedOperationException.class, () -> SimpleExample.doRequest(unsupported, "m", "1.0", "{}"));
    }

    @Test
    void requestUrlIsAcceptedAsItIs() throws IOException {
        OpenApisClient client = new OpenApisClient(gateway.getEndpoint(), provider("RSA2"));
        // The value holds a space, +, / and =; if the signed text and the sent query disagreed
        // after encoding, the stub's verify would fail and no token would come back.
        assertTrue(accepted(client.getRequestUrl("member.query", Collections.singletonMap("id", "a b+c/="), "1.0")));
    }

    @Test
    void bindWxUrlIsAcceptedAsItIs() throws IOException {
        DefaultOpenApisOperation operation = new DefaultOpenApisOperation(new DefaultServiceClient(), provider("SM2"));
        // The operation is built directly rather than through a client, so its endpoint must be
        // set by hand before a URL is built.
        operation.setEndpoint(URI.create(gateway.getEndpoint()));
        // The callback URL carries its own ? and =, which must survive inside the signed query.
        String url = operation.getBindWxUrl("13800000000", "https://example.com/back?x=1", "vip", "2");
        assertTrue(url.contains("memberService.bindWx"));
        assertTrue(accepted(url));
    }

    @Test
    void httpRequestSendsTheUserAgentAndFillsTheResponseMessage() throws IOException {
        // Swapping /openapi for /nowhere reaches the stub's catch-all / context, which answers 404
        // with a "no such path" body.
        String uri = gateway.getEndpoint().replace("/openapi", "/nowhere");
        ResponseMessage message = new OpenApisClient(gateway.getEndpoint(), provider("RSA2"))
                .httpReqeust(new Request.Builder().url(uri).build());
        assertEquals(404, message.getStatusCode());
        assertEquals(uri, message.getUri());
        assertTrue(message.getUsageTime() >= 0);
        // The header is read from the request that the response carries, which is the one the
        // client sent.
        assertEquals(VersionInfoUtils.getDefaultUserAgent(), message.getHttpResponse().request().header("User-Agent"));
        assertTrue(message.getHttpResponse().body().string().contains("no such path"));
    }

    @Test
    void proxyCarriesRequestsToAnUnresolvableHost() throws Exception {
        ClientConfiguration config = new ClientConfiguration();
        config.setProxyHost("127.0.0.1");
        config.setProxyPort(URI.create(gateway.getEndpoint()).getPort());
        // The .invalid top-level name is reserved and never resolves, so the call can succeed only
        // if the client sends it through the proxy at the stub's port, where the /openapi path
        // still matches.
        OpenApisClient client = new OpenApisClient("http://gateway.invalid/openapi", provider("RSA2"), config);
        GenericResult result = client.requestApis("member.query", "{}", "1.0");
        assertEquals("10000", result.get("code").getAsString());
    }

    @Test
    void answersThatDoNotVerifyAreRefused() {
        Map<String, String> config = gateway.config("RSA2");
        String ownPublicKey = Base64.encode(gateway.callerRsa.getPublic().getEncoded());
        OpenApisClient wrongKey = new OpenApisClient(gateway.getEndpoint(),
                new RSA2CredentialsProvider(config.get("appId"), ownPublicKey, config.get("privateKey")));
        assertThrows(IOException.class, () -> wrongKey.requestApis("m", "{}", "1.0"));

        // The 404 body from /nowhere carries no sign field, and here the test expects
        // ResponseParseException rather than IOException.
        OpenApisClient noSign = new OpenApisClient(gateway.getEndpoint().replace("/openapi", "/nowhere"), provider("SM2"));
        assertThrows(ResponseParseException.class, () -> noSign.requestApis("m", "{}", "1.0"));
    }

    /** Answers each request at the path with the answer, signed by the gateway's RSA2 side. */
    private static void serve(HttpServer server, String path, TreeMap<String, String> answer) {
        // The answer is signed over its sorted fields with the gateway's RSA2 private key before
        // sign is added, so it passes the client's verification and only its content can make the
        // call fail.
        answer.put("sign", RSA2Utils.sign(answer, Base64.encode(gateway.gatewayRsa.getPrivate().getEncoded())));
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        server.createContext(path, exchange -> {
            // The length is known up front, so a fixed-length response is sent, and closing the
            // exchange ends it.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    @Test
    void signedAnswersThatCannotBeReadAreRefused() throws IOException {
        // Binding to loopback on port 0 picks a free local port.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        TreeMap<String, String> undecryptable = new TreeMap<>();
        undecryptable.put("bizContent", "e30=");
        undecryptable.put("token", "AAAA");
        // This answer carries a token the client cannot decrypt, and the test expects IOException
        // for it.
        serve(server, "/undecryptable", undecryptable);
        // This answer has no token field and a bizContent that is not JSON, and the test expects
        // ResponseParseException for it.
        serve(server, "/notjson", new TreeMap<>(Collections.singletonMap("bizContent", "not json")));
        server.start();
        String endpoint = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            OpenApisClient undecryptableClient = new OpenApisClient(endpoint + "/undecryptable", provider("RSA2"));
            assertThrows(IOException.class, () -> undecryptableClient.requestApis("m", "{}", "1.0"));
            OpenApisClient notJsonClient = new OpenApisClient(endpoint + "/notjson", provider("RSA2"));
            assertThrows(ResponseParseException.class, () -> notJsonClient.requestApis("m", "{}", "1.0"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
