/*
 * Builds signed form POST requests against a shared endpoint and runs them through a
 * ServiceClient, verifying the signature of each JSON reply before parsing it. getRequest adds
 * appid and signtype, signs the sorted parameters and posts them. doOperation sends the request,
 * reads the whole body and checks its sign field with the CredentialsProvider, then hands the raw
 * body to the caller's parser. setEndpoint must be called before getRequest.
 */
package cn.elvania.openapis.internal;

import cn.elvania.openapis.common.auth.Credentials;
import cn.elvania.openapis.common.auth.CredentialsProvider;
import cn.elvania.openapis.common.comm.ResponseMessage;
import cn.elvania.openapis.common.comm.ServiceClient;
import cn.elvania.openapis.common.utils.HttpUtil;
import cn.elvania.openapis.common.utils.LogUtils;
import cn.elvania.openapis.parser.ResponseParseException;
import cn.elvania.openapis.parser.ResponseParser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Request;

import org.apache.commons.io.IOUtils;

/**
 * http普服务接口操作抽象类。定制通知、普通服务接口。
 */
public abstract class OCPayApisOperation {

    protected URI endpoint;
    protected CredentialsProvider credsProvider;
    protected ServiceClient client;

    protected OCPayApisOperation(ServiceClient client, CredentialsProvider credsProvider) {
        this.client = client;
        this.credsProvider = credsProvider;
    }

    public void setEndpoint(URI endpoint){
        this.endpoint =  URI.create(endpoint.toString());
    }

    protected <T> T doOperation(Request request, ResponseParser<T> parser)
            throws IOException, ResponseParseException {
        if(LogUtils.isInfoEnabled()){
            LogUtils.info(String.format("请求报文：[%s]%s", request.method(), HttpUtil.getRequestString(request)));
        }

        ResponseMessage response  = client.sendRequest(request);
        // body().bytes() reads the entire body into memory and closes it, so the response cannot
        // be read again.
        String body = IOUtils.toString(response.getHttpResponse().body().bytes(),StandardCharsets.UTF_8.name());

        if (LogUtils.isInfoEnabled()) {
            LogUtils.info(String.format("响应报文：[%d][%s]->%s",response.getStatusCode(),response.getUri(),body));
        }

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        TreeMap<String,String>  fromJson = gson.fromJson(body, TreeMap.class);

        if(!fromJson.containsKey("sign"))
            throw new ResponseParseException("没有sign字段，请联系管理员。body:" + body);
		// 验签
		String sign = fromJson.get("sign");
		// sign is removed and, for MD5 only, the caller private key is added as key before the
		// sorted map is joined into URL parameters. Verification therefore covers every other
		// reply field.
		fromJson.remove("sign");
		Credentials credentials = credsProvider.getCredentials();
		if (credentials.getSignType().equalsIgnoreCase("MD5")) {
			fromJson.put("key", credentials.getCallerPrivateKey());
		}
		if (!credsProvider.verify(HttpUtil.getUrlParamsByMap(fromJson), sign))
			throw new IOException("响应内容验签失败，请检查“数字营销分配的公钥”是否配置正确！");

        // 使用传入的响应转换器转换
		try {
			// The parser receives the original body, which still holds sign.
			return parser.parse(body);
		} catch (ResponseParseException e) {
			LogUtils.logException("响应转换失败，请联系管理员。" + e.getMessage(), e);
			throw e;
		}
    }

    /**
     * 构造请求结构
     * @param uri 请求地址
     * @param params 请求参数
     * @return Request 基于OkHttp的请求对象
     */
    protected Request getRequest(String uri, TreeMap<String,String> params){

    	Credentials credentials = credsProvider.getCredentials();
		params.put("appid", credentials.getAppId());
		params.put("signtype", credentials.getSignType());
		// Signed after appid and signtype are added but before sign itself, so the signature
		// covers both; the caller's map is modified in place.
		params.put("sign", credsProvider.sign(params));
		
		FormBody.Builder requestBody = new FormBody.Builder();
		for (Map.Entry<String,String> next : params.entrySet()) {
			requestBody.add(next.getKey(), next.getValue());
		}
		// The URL is plain string concatenation, so any slash between endpoint and uri must come
		// from one of them.
		return new Request.Builder().url(this.endpoint.toString().concat(uri)).post(requestBody.build()).build();
    }
}
