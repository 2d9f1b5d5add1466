/*
 * Records the outcome of one HTTP call. The OkHttp request it was built from is fixed, while the
 * uri, status code, raw response and elapsed milliseconds are filled in through setters after the
 * call returns.
 */
package cn.elvania.openapis.common.comm;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求结果：请求地址、http状态、响应与耗时（毫秒）。
 */
public class ResponseMessage {

    /**
     * Set only in the constructor; every other field stays null or zero until its setter runs.
     */
    private final Request request;
    private String uri;
    private int statusCode;
    private Response httpResponse;
    private long usageTime;

    public ResponseMessage(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Response getHttpResponse() {
        return httpResponse;
    }

    public void setHttpResponse(Response httpResponse) {
        this.httpResponse = httpResponse;
    }

    public long getUsageTime() {
        return usageTime;
    }

    public void setUsageTime(long usageTime) {
        this.usageTime = usageTime;
    }
}
