/*
 * Builds signed, encrypted form POST requests for the OPEN APIs gateway and turns signed, possibly
 * encrypted JSON responses into typed results for subclasses. getRequest encrypts the business
 * content with a fresh random key, wraps that key into a token with the provider's asymmetric
 * encryption, and signs the sorted parameters. doOperation sends the request through the shared
 * ServiceClient, checks the response signature, unwraps the token to decrypt bizContent, and
 * passes the result to a ResponseParser. The endpoint must be set with setEndpoint before any
 * request is built. The credentials provider handles keys, signing and verification for both
 * directions.
 */
package cn.elvania.openapis.internal;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.elvania.openapis.common.auth.Credentials;
import cn.elvania.openapis.common.auth.CredentialsProvider;
import cn.elvania.openapis.common.comm.ResponseMessage;
import cn.elvania.openapis.common.comm.ServiceClient;
import cn.elvania.openapis.common.utils.HttpUtil;
import cn.elvania.openapis.common.utils.LogUtils;
import cn.elvania.openapis.common.utils.TokenUtils;
import cn.elvania.openapis.model.GenericRequest;
import cn.elvania.openapis.model.GenericResult;
import cn.elvania.openapis.parser.ResponseParseException;
import cn.elvania.openapis.parser.ResponseParser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Request;

import org.apache.commons.io.IOUtils;

/**
 * The base class of all OPEN APIs operations.
 */
public abstract class OpenApisOperation {
    /**
     * Gateway address that every built request is posted to; it stays null until setEndpoint is
     * called.
     */
    protected URI endpoint;
    /**
     * Supplies the credentials and does the signing, verification, symmetric and asymmetric
     * encryption used by both request building and response handling.
     */
    protected CredentialsProvider credsProvider;
    protected ServiceClient client;

    /**
     * Constructs a Operation client.
     *
     * @param client 服务客户端
     * @param credsProvider 凭证提供者
     */
    protected OpenApisOperation(ServiceClient client, CredentialsProvider credsProvider) {
        this.client = client;
        this.credsProvider = credsProvider;
    }

    /**
     * 设置网关地址
     *
     * @param endpoint 网关地址
     */
    public void setEndpoint(URI endpoint) {
        // A new URI is rebuilt from the given one's string form rather than holding the caller's
        // instance.
        this.endpoint = URI.create(endpoint.toString());
    }

    public abstract String getRequestUrl(String method, Map<String, String> bizContent, String version) throws IOException;

    public abstract GenericResult requestApis(String method, String bizContent, String version)
            throws IOException, ResponseParseException;

    public abstract String getBindWxUrl(String mobile, String redirectUrl, String tags, String outCustomerLevel)
            throws IOException;

    /**
     * 统一处理业务请求
     *
     * @param request 请求体
     * @param parser 解析接口
     * @param <T> 解析后的响应类型
     * @return 解析结果
     * @throws IOException IO异常
     * @throws ResponseParseException Body解析异常
     */
    protected <T> T doOperation(Request request, ResponseParser<T> parser) throws IOException, ResponseParseException {
        // 打印请求报文
        if (LogUtils.isInfoEnabled()) {
            LogUtils.info(String.format("（加密后）请求报文：[%s]%s", request.method(), HttpUtil.getRequestString(request)));
        }
        // The whole body is read into memory as a UTF-8 string before any parsing.
        ResponseMessage response = client.sendRequest(request);
        String body = IOUtils.toString(response.getHttpResponse().body().bytes(), StandardCharsets.UTF_8.name());
        // 打印响应报文
        if (LogUtils.isInfoEnabled()) {
            LogUtils.info(String.format("（解密前）响应报文：[%d][%s]->%s",
                    response.getStatusCode(), response.getUri(), body));
        }
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // Gson backs a SortedMap with a TreeMap, so the keys stay in sorted order when the
        // signature source string is built from them.
        SortedMap<String, String> fromJson = gson.fromJson(body, SortedMap.class);
        if (!fromJson.containsKey("sign")) {
            throw new ResponseParseException("没有sign字段，请联系管理员。body:" + body);
        }
        String sign = fromJson.get("sign");
        String signType = fromJson.get("signType");
        // sign and signType are removed so that the verified string covers only the other fields,
        // matching how outgoing requests are signed.
        fromJson.remove("sign");
        fromJson.remove("signType");
        String sourceData = HttpUtil.getUrlParamsByMap(fromJson);
        if (!credsProvider.verify(sourceData, sign)) {
            throw new IOException("响应内容验签失败，请检查“数字营销分配的公钥”是否配置正确！");
        }
        // 恢复签名信息
        fromJson.put("sign", sign);
        fromJson.put("signType", signType);
        String bizContent = fromJson.get("bizContent");
        // 对报文进行解密
        if (fromJson.containsKey("token")) {
            try {
                // The token holds the symmetric key, encrypted with the asymmetric key; it is
                // unwrapped first and then used to decrypt the Base64-decoded bizContent.
                byte[] token = credsProvider.asymmetricDecrypt(Base64.decode(fromJson.get("token")));
                byte[] decryptData = credsProvider.decrypt(Base64.decode(bizContent), token);
                bizContent = StrUtil.str(decryptData, StandardCharsets.UTF_8.name());
                if (LogUtils.isInfoEnabled()) {
                    fromJson.put("bizContent", bizContent);
                    LogUtils.info(String.format("（解密后）响应报文：[%d][%s]->%s",
                            response.getStatusCode(), response.getUri(), gson.toJson(fromJson)));
                }
            } catch (Exception e) {
                LogUtils.logException("解密报文失败", e);
                throw new IOException("解密报文失败", e);
            }
        }
        try {
            return parser.parse(bizContent);
        } catch (ResponseParseException e) {
            LogUtils.logException("响应转换失败，请联系管理员。" + e.getMessage(), e);
            throw e;
        }
    }

    protected Request getRequest(GenericRequest request) {
        // The method code comes from the BizRequest annotation on the request's runtime class.
        return getRequest(
                request.getClass().getAnnotation(BizRequest.class).value(),
                request.getBizContent(),
                request.getVersion());
    }

    /**
     * 构建通用请求体
     *
     * @param method 请求的方法编码
     * @param bizContent 业务内容
     * @return 加密后的请求体
     */
    protected Request getRequest(String method, String bizContent) {
        return getRequest(method, bizContent, OpenApisConstants.DEFAULT_VERSION);
    }

    /**
     * 构建通用请求体
     *
     * @param method 请求的方法编码
     * @param bizContent 业务内容
     * @param version 接口版本
     * @return 加密后的请求体
     */
    protected Request getRequest(String method, String bizContent, String version) {
        Credentials credentials = credsProvider.getCredentials();
        TreeMap<String, String> sortedRequest = new TreeMap<>();
        sortedRequest.put("method", method);
        // A new random key is made for each request, so every call carries its own token.
        byte[] token = TokenUtils.generateRandomKey();
        try {
            sortedRequest.put("bizContent", Base64.encode(credsProvider.encrypt(bizContent.getBytes(StandardCharsets.UTF_8),
                    token)));
        } catch (Exception e) {
            LogUtils.logException("bizContent加密失败", e);
            throw new IllegalArgumentException("bizContent加密失败", e);
        }
        try {
            sortedRequest.put("token", Base64.encode(credsProvider.asymmetricEncrypt(token)));
        } catch (Exception e) {
            LogUtils.logException("token加密失败", e);
            throw new IllegalArgumentException("token加密失败", e);
        }
        sortedRequest.put("appId", credentials.getAppId());
        sortedRequest.put("format", "JSON");
        sortedRequest.put("charset", StandardCharsets.UTF_8.name());
        // A null version falls back to the default version.
        sortedRequest.put("version", Objects.isNull(version) ? OpenApisConstants.DEFAULT_VERSION : version);
        sortedRequest.put("timestamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        sortedRequest.put("reqSeq", IdUtil.getSnowflakeNextIdStr());
        // The signature is computed over the sorted map before sign and signType are added, so
        // neither one is part of the signed content.
        sortedRequest.put("sign", credsProvider.sign(sortedRequest));
        sortedRequest.put("signType", credentials.getSignType());

        FormBody.Builder requestBody = new FormBody.Builder();

        // Form fields are added in sorted key order from the TreeMap.
        for (Map.Entry<String, String> next : sortedRequest.entrySet()) {
            requestBody.add(next.getKey(), next.getValue());
        }
        // 打印请求报文
        if (LogUtils.isInfoEnabled()) {
            // The form body has already been built with the ciphertext, so this swap affects only
            // the log, which then shows the plaintext bizContent.
            sortedRequest.put("bizContent", bizContent);
            LogUtils.info(String.format("（加密前）请求报文：[POST]%s", HttpUtil.getRequestString(endpoint.toString(), HttpUtil.getFormBody(sortedRequest))));
        }
        // Relies on endpoint having been set beforehand.
        return new Request.Builder()
                .url(endpoint.toString())
                .post(requestBody.build())
                .build();
    }
}
