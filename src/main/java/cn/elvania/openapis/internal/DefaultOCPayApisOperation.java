/*
 * Posts a signed form to endpoint plus uri and returns the verified response as a string map.
 * getRequest adds appid, signtype and sign to the caller's params map.
 */
package cn.elvania.openapis.internal;

import cn.elvania.openapis.common.auth.CredentialsProvider;
import cn.elvania.openapis.common.comm.ServiceClient;
import cn.elvania.openapis.parser.ResponseParseException;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 *http同步普通接口操作实现类。
 */
public class DefaultOCPayApisOperation extends OCPayApisOperation {

    public DefaultOCPayApisOperation(ServiceClient client, CredentialsProvider credsProvider) {
        super(client,credsProvider);
    }

    public Map<String,String> requestApis(String uri, TreeMap<String, String> params) throws IOException, ResponseParseException {
        return doOperation(getRequest(uri, params), ResponseParsers.stringMapResponseParser);
    }
}
