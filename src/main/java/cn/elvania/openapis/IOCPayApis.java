/*
 * Contract for a client that either sends a prepared OkHttp request as it is or calls a named API
 * method with sorted business parameters and gets the response fields back as a map.
 */
package cn.elvania.openapis;

import cn.elvania.openapis.common.comm.ResponseMessage;
import cn.elvania.openapis.parser.ResponseParseException;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

public interface IOCPayApis {

    public ResponseMessage httpReqeust(Request httpRequest) throws IOException;

    public Map<String, String> requestApis(String method, TreeMap<String, String> bizContent)
            throws IOException, ResponseParseException;


}
