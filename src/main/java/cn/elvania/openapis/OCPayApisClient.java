/*
 * Client facade that owns a ServiceClient and a DefaultOCPayApisOperation built on top of it with
 * the given credentials provider. A new endpoint is stored here and also pushed into the
 * operation, so both hold the same URI. API calls go through the operation, while httpReqeust
 * passes a prepared request straight to the service client.
 */
package cn.elvania.openapis;

import cn.hutool.core.util.URLUtil;
import cn.elvania.openapis.common.auth.CredentialsProvider;
import cn.elvania.openapis.common.comm.DefaultServiceClient;
import cn.elvania.openapis.common.comm.ResponseMessage;
import cn.elvania.openapis.common.comm.ServiceClient;
import cn.elvania.openapis.internal.DefaultOCPayApisOperation;
import cn.elvania.openapis.parser.ResponseParseException;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

public class OCPayApisClient implements IOCPayApis {
    private URI endpoint;
    private final ServiceClient serviceClient;
    private final DefaultOCPayApisOperation ocPayApisOperation;

    public OCPayApisClient(String endpoint, CredentialsProvider credsProvider) {
        this(endpoint, credsProvider, new DefaultServiceClient());
    }

    public OCPayApisClient(String endpoint, CredentialsProvider credsProvider, ClientConfiguration config) {
        this(endpoint, credsProvider, new DefaultServiceClient(config));
    }

    /**
     * The operation is created before setEndpoint runs, because setEndpoint forwards the URI to it
     * and would otherwise hit a null field.
     */
    public OCPayApisClient(String endpoint, CredentialsProvider credsProvider, ServiceClient serviceClient) {
        this.serviceClient = serviceClient;
        ocPayApisOperation = new DefaultOCPayApisOperation(this.serviceClient, credsProvider);
        setEndpoint(endpoint);
    }

    /**
     * Parses with hutool URLUtil; synchronized together with getEndpoint, so a reader sees the URI
     * that was last set.
     */
    public synchronized void setEndpoint(String endpoint) {
        URI uri = URLUtil.toURI(endpoint);
        this.endpoint = uri;
        this.ocPayApisOperation.setEndpoint(uri);
    }

    public synchronized URI getEndpoint() {
        return this.endpoint;
    }

    /**
     * Sends the request unchanged; neither the operation nor the credentials provider takes part.
     */
    public ResponseMessage httpReqeust(Request httpRequest) throws IOException {
        return this.serviceClient.sendRequest(httpRequest);
    }

    @Override
    public Map<String, String> requestApis(String method, TreeMap<String, String> bizContent) throws IOException, ResponseParseException {
        return this.ocPayApisOperation.requestApis(method, bizContent);
    }
}
