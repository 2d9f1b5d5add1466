/*
 * Contract for a client that sends raw OkHttp requests, builds a request URL from a method,
 * parameters and version, or calls a method with a body string and gets back a GenericResult.
 */
package cn.elvania.openapis;

import cn.elvania.openapis.common.comm.ResponseMessage;
import cn.elvania.openapis.model.GenericResult;
import cn.elvania.openapis.parser.ResponseParseException;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;

public interface IOpenApis {

    ResponseMessage httpReqeust(Request httpRequest) throws IOException;

    String getRequestUrl(String method, Map<String, String> bizContent, String version) throws IOException;

    GenericResult requestApis(String method,String bodyStr, String version)
            throws IOException, ResponseParseException;
}
