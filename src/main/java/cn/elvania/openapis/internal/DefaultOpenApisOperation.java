/*
 * Implements the open-API operations on top of the inherited getRequest and doOperation.
 * requestApis sends a JSON bizContent and parses the verified reply into a GenericResult.
 * getRequestUrl and getBindWxUrl only build the request and return HttpUtil's string form of it,
 * without sending anything.
 */
package cn.elvania.openapis.internal;

import cn.elvania.openapis.common.auth.CredentialsProvider;
import cn.elvania.openapis.common.comm.ServiceClient;
import cn.elvania.openapis.common.utils.HttpUtil;
import cn.elvania.openapis.model.GenericResult;
import cn.elvania.openapis.parser.ResponseParseException;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DefaultOpenApisOperation extends OpenApisOperation {

    public DefaultOpenApisOperation(ServiceClient client, CredentialsProvider credsProvider) {
        super(client,credsProvider);
    }

    @Override
    public String getRequestUrl(String method, Map<String,String> bizContent, String version) throws IOException {
        // Gson's default settings omit map entries with null values, so a null argument passed to
        // getBindWxUrl leaves its key out of bizContent.
        return HttpUtil.getRequestString(getRequest(method, new Gson().toJson(bizContent), version));
    }

    @Override
    public GenericResult requestApis(String method, String bizContent, String version) throws IOException, ResponseParseException {
        return doOperation(getRequest(method, bizContent, version), ResponseParsers.genericResponseParser);
    }

    @Override
    public String getBindWxUrl(String mobile, String redirectUrl, String tags, String outCustomerLevel) throws IOException {
        Map<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("mobile", mobile);
        paramMap.put("redirectUrl", redirectUrl);
        paramMap.put("tags", tags);
        paramMap.put("outCustomerLevel", outCustomerLevel);
        // A null version is handed to getRequest as is.
        return this.getRequestUrl("allinpay.elvania.memberService.bindWx", paramMap, null);
    }
}
