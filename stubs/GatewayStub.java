/*
 * Gateway stand-in (stub): a small working replacement for the open-API gateway, which can't be had
 * here. It listens on 127.0.0.1 only, makes fresh keys at start, checks each request's sign, decrypts
 * it and answers a signed, encrypted answer computed from the request, reusing the SDK's own crypto.
 *
 * Start: java -cp target/elvania-sdk-openapis-3.0.0-runnable.jar stubs/GatewayStub.java <port> <folder>
 * It writes rsa2.json and sm2.json (SimpleExample configs for its caller) into the folder.
 * Under /ocpay it serves the OCPay side: forms signed by MD5, RSA or SM2, whose keys it writes to ocpay.json.
 */
package cn.elvania.openapis.stubs;

import cn.elvania.openapis.common.auth.CredentialsProvider;
import cn.elvania.openapis.common.auth.OCPayMD5CredentialsProvider;
import cn.elvania.openapis.common.auth.OCPayRSACredentialsProvider;
import cn.elvania.openapis.common.auth.OCPaySM2CredentialsProvider;
import cn.elvania.openapis.common.auth.RSA2CredentialsProvider;
import cn.elvania.openapis.common.auth.SM2CredentialsProvider;
import cn.elvania.openapis.common.sybutils.SmUtil;
import cn.elvania.openapis.common.utils.HttpUtil;
import cn.elvania.openapis.common.utils.TokenUtils;
import cn.hutool.core.codec.Base64;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.HexUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.crypto.BCUtil;
import cn.hutool.crypto.SecureUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Each request's query or POST form is parsed by params into a sorted map and handed to openApi or
 * ocPay, and the map that comes back is sent as JSON by answer. openApi drops sign and signType,
 * falling back to RSA2 when the type is unknown or absent, and verifies the rest. It then unwraps
 * the token with the asymmetric key, decrypts bizContent with it, and echoes method, version and
 * that content under code 10000, encrypted under a fresh token. A failed check or thrown exception
 * still yields a signed answer. ocPay checks MD5 by re-signing, SM2 with the appId as user ID, and
 * RSA through its provider. Keys are made per instance, so written configs match only the running
 * instance.
 */
public class GatewayStub {

    public final String appId = "stub" + IdUtil.getSnowflakeNextIdStr();
    public final KeyPair gatewayRsa = SecureUtil.generateKeyPair("RSA", 2048);
    public final KeyPair callerRsa = SecureUtil.generateKeyPair("RSA", 2048);
    public final KeyPair gatewaySm2 = SecureUtil.generateKeyPair("SM2");
    public final KeyPair callerSm2 = SecureUtil.generateKeyPair("SM2");
    public final String md5Key = IdUtil.fastSimpleUUID();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, CredentialsProvider> openApis = new HashMap<>();
    private final Map<String, CredentialsProvider> ocPay = new HashMap<>();
    private final HttpServer server;

    public GatewayStub(int port) throws IOException {
        // the gateway's side of each sign type: it verifies with the caller's key and signs with its own
        openApis.put("RSA2", new RSA2CredentialsProvider(appId, base64(callerRsa.getPublic().getEncoded()),
                base64(gatewayRsa.getPrivate().getEncoded())));
        openApis.put("SM2", new SM2CredentialsProvider(appId, sm2PublicHex(callerSm2), sm2PrivateHex(gatewaySm2)));
        ocPay.put("MD5", new OCPayMD5CredentialsProvider(appId, md5Key));
        ocPay.put("RSA", new OCPayRSACredentialsProvider(appId, base64(callerRsa.getPublic().getEncoded()),
                base64(gatewayRsa.getPrivate().getEncoded())));
        // its sign takes the appId as the SM2 user ID: the gateway signs under the ID that callers verify with
        ocPay.put("SM2", new OCPaySM2CredentialsProvider(OCPaySM2CredentialsProvider.PROVIDER_USER_ID,
                base64(callerSm2.getPublic().getEncoded()), base64(gatewaySm2.getPrivate().getEncoded())));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, 404, "{\"code\":\"404\",\"msg\":\"no such path\"}"));
        server.createContext("/openapi", exchange -> answer(exchange, 200, gson.toJson(openApi(params(exchange)))));
        server.createContext("/ocpay", exchange -> answer(exchange, 200, gson.toJson(ocPay(params(exchange)))));
        server.start();
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/openapi";
    }

    /** A caller appends the uri of its request to this. */
    public String getOcPayEndpoint() {
        return getEndpoint().replace("/openapi", "/ocpay");
    }

    public void stop() {
        server.stop(0);
    }

    /** The caller's SimpleExample config for a sign type: the gateway's public key, the caller's private key. */
    public Map<String, String> config(String signType) {
        Map<String, String> config = new TreeMap<>();
        config.put("signType", signType);
        config.put("appId", appId);
        config.put("endpoint", getEndpoint());
        boolean rsa2 = "RSA2".equals(signType);
        config.put("publicKey", rsa2 ? base64(gatewayRsa.getPublic().getEncoded()) : sm2PublicHex(gatewaySm2));
        config.put("privateKey", rsa2 ? base64(callerRsa.getPrivate().getEncoded()) : sm2PrivateHex(callerSm2));
        return config;
    }

    /** The OCPay side's keys for its caller: the shared MD5 key, the gateway's public and the caller's private keys. */
    public Map<String, String> ocPayConfig() {
        Map<String, String> config = new TreeMap<>();
        config.put("appId", appId);
        config.put("endpoint", getOcPayEndpoint());
        config.put("md5Key", md5Key);
        config.put("rsaPublicKey", base64(gatewayRsa.getPublic().getEncoded()));
        config.put("rsaPrivateKey", base64(callerRsa.getPrivate().getEncoded()));
        config.put("sm2PublicKey", base64(gatewaySm2.getPublic().getEncoded()));
        config.put("sm2PrivateKey", base64(callerSm2.getPrivate().getEncoded()));
        return config;
    }

    public void writeConfigs(File folder) {
        for (String signType : new String[] {"RSA2", "SM2"}) {
            File file = new File(folder, signType.toLowerCase() + ".json");
            FileUtil.writeUtf8String(gson.toJson(config(signType)), file);
            System.out.println(signType + " config: " + file.getPath());
        }
        File file = new File(folder, "ocpay.json");
        FileUtil.writeUtf8String(gson.toJson(ocPayConfig()), file);
        System.out.println("OCPay keys: " + file.getPath());
    }

    private TreeMap<String, String> openApi(TreeMap<String, String> request) {
        String sign = request.remove("sign");
        CredentialsProvider gateway = openApis.getOrDefault(request.remove("signType"), openApis.get("RSA2"));
        TreeMap<String, String> answer = new TreeMap<>();
        answer.put("appId", appId);
        if (sign == null || !appId.equals(request.get("appId"))
                || !gateway.verify(HttpUtil.getUrlParamsByMap(request), sign)) {
            answer.put("bizContent", "{\"code\":\"40002\",\"msg\":\"sign does not verify\"}");
            return signed(answer, gateway);
        }
        try {
            byte[] requestToken = gateway.asymmetricDecrypt(Base64.decode(request.get("token")));
            String bizContent = new String(gateway.decrypt(Base64.decode(request.get("bizContent")), requestToken),
                    StandardCharsets.UTF_8);
            JsonObject result = new JsonObject();
            result.addProperty("code", "10000");
            result.addProperty("method", request.get("method"));
            result.addProperty("version", request.get("version"));
            result.add("bizContent", JsonParser.parseString(bizContent));
            byte[] token = TokenUtils.generateRandomKey();
            answer.put("bizContent", Base64.encode(gateway.encrypt(gson.toJson(result).getBytes(StandardCharsets.UTF_8), token)));
            answer.put("token", Base64.encode(gateway.asymmetricEncrypt(token)));
        } catch (Exception e) {
            answer.put("bizContent", gson.toJson(Collections.singletonMap("msg", e.toString())));
        }
        return signed(answer, gateway);
    }

    private TreeMap<String, String> ocPay(TreeMap<String, String> request) {
        String sign = request.remove("sign");
        String signType = request.get("signtype");
        CredentialsProvider gateway = ocPay.getOrDefault(signType, ocPay.get("MD5"));
        byte[] content = HttpUtil.getUrlParamsByMap(request).getBytes(StandardCharsets.UTF_8);
        boolean verified = sign != null && appId.equals(request.get("appid"))
                && ("MD5".equals(signType) ? sign.equalsIgnoreCase(gateway.sign(request))
                : "SM2".equals(signType) ? SmUtil.verifySM3SM2(callerSm2.getPublic(), appId, Base64.decode(sign), content)
                : "RSA".equals(signType) && gateway.verify(new String(content, StandardCharsets.UTF_8), sign));
        TreeMap<String, String> answer = verified ? request : new TreeMap<>();
        answer.put("retcode", verified ? "SUCCESS" : "FAIL");
        if (!verified) {
            answer.put("retmsg", "sign does not verify");
        }
        answer.put("sign", gateway.sign(answer));
        return answer;
    }

    private static TreeMap<String, String> signed(TreeMap<String, String> answer, CredentialsProvider gateway) {
        answer.put("sign", gateway.sign(answer));
        answer.put("signType", gateway.getCredentials().getSignType());
        return answer;
    }

    /** The form of a POST, or the query of a GET. */
    private static TreeMap<String, String> params(HttpExchange exchange) throws IOException {
        String form = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
                : IoUtil.read(exchange.getRequestBody(), StandardCharsets.UTF_8);
        TreeMap<String, String> params = new TreeMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String base64(byte[] key) {
        return Base64.encode(key);
    }

    private static String sm2PrivateHex(KeyPair pair) {
        return HexUtil.encodeHexStr(BCUtil.encodeECPrivateKey(pair.getPrivate()));
    }

    private static String sm2PublicHex(KeyPair pair) {
        return HexUtil.encodeHexStr(BCUtil.encodeECPublicKey(pair.getPublic(), false));
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.out.println("usage: GatewayStub <port> <output folder>");
            return;
        }
        GatewayStub stub = new GatewayStub(Integer.parseInt(args[0]));
        File folder = new File(args[1]);
        folder.mkdirs();
        stub.writeConfigs(folder);
        System.out.println("gateway stand-in listening: " + stub.getEndpoint());
    }
}
