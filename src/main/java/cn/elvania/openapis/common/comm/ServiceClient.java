package cn.elvania.openapis.common.comm;

import cn.elvania.openapis.ClientConfiguration;

import java.io.IOException;

import okhttp3.Request;

public abstract class ServiceClient {

    protected ClientConfiguration config;

    protected ServiceClient() {
        this.config = new ClientConfiguration();
    }

    protected ServiceClient(ClientConfiguration config) {
        this.config = config;
    }

    /**
     * 根据{@link Request}请求对象—发送请求，并返回请求结果{@link ResponseMessage}
     *
     * @param request 请求对象{@link Request}
     * @return 请求响应（通常包含http header、http satus、http entity等）
     * @throws IOException 客户端异常
     */
    public ResponseMessage sendRequest(Request request) throws IOException {
        long start = System.currentTimeMillis();

        // 设置User-Agent
        request = request.newBuilder()
                .addHeader("User-Agent", config.getUserAgent())
                .build();

        ResponseMessage responseMessage = sendRequestCore(request);
        long usageTime = System.currentTimeMillis() - start;
        responseMessage.setUsageTime(usageTime);

        return responseMessage;
    }

    /**
     * 根据{@link Request}请求对象—发送请求，并返回请求结果{@link ResponseMessage}
     *
     * @param request 请求对象{@link Request}
     * @return 请求响应（通常包含http header、http satus、http entity等）
     * @throws IOException 客户端异常
     */
    protected abstract ResponseMessage sendRequestCore(Request request)
            throws IOException;
}
