/*
 * Client facade that keeps a credentials provider, a ServiceClient and a DefaultOpenApisOperation
 * built from both. The endpoint string is parsed into a URI, stored here and forwarded to the
 * operation, which then serves getRequestUrl and requestApis. httpReqeust skips the operation and
 * gives the request straight to the service client.
 */
package cn.elvania.openapis;

import cn.elvania.openapis.common.auth.CredentialsProvider;
import cn.elvania.openapis.common.comm.DefaultServiceClient;
import cn.elvania.openapis.common.comm.ResponseMessage;
import cn.elvania.openapis.common.comm.ServiceClient;
import cn.elvania.openapis.internal.DefaultOpenApisOperation;
import cn.elvania.openapis.model.GenericResult;
import cn.elvania.openapis.parser.ResponseParseException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import okhttp3.Request;

public class OpenApisClient implements IOpenApis {

    private CredentialsProvider credsProvider;
    private ServiceClient serviceClient;
    private DefaultOpenApisOperation openApisOperation;
    private URI endpoint;

    public OpenApisClient(String endPointUri, CredentialsProvider credsProvider) {
        this(endPointUri, credsProvider, new DefaultServiceClient());
    }

    public OpenApisClient(String endPointUri, CredentialsProvider credsProvider, ClientConfiguration config) {
        this(endPointUri, credsProvider, new DefaultServiceClient(config));
    }

    /**
     * The order matters: the operation must exist before setEndpoint, which calls into it. A
     * malformed endpoint makes the constructor throw IllegalArgumentException.
     */
    public OpenApisClient(String endPointUri, CredentialsProvider credsProvider, ServiceClient serviceClient) {
        this.credsProvider = credsProvider;
        this.serviceClient = serviceClient;
        this.openApisOperation = new DefaultOpenApisOperation(this.serviceClient, this.credsProvider);
        setEndpoint(endPointUri);
    }

    public ResponseMessage httpReqeust(Request httpRequest) throws IOException {
        return this.serviceClient.sendRequest(httpRequest);
    }

    public String getRequestUrl(String method, Map<String, String> bizContent, String version) throws IOException {
        return this.openApisOperation.getRequestUrl(method, bizContent, version);
    }

    @Override
    public GenericResult requestApis(String method, String bodyStr, String version) throws IOException, ResponseParseException {
        return this.openApisOperation.requestApis(method, bodyStr, version);
    }

    public synchronized URI getEndpoint() {
            return endpoint;
    }

    /**
     * Synchronized together with getEndpoint. A parse failure throws before either field is
     * assigned, so the previous endpoint stays in place in both this client and the operation.
     */
    public synchronized void setEndpoint(String endPointUri) {
        URI uri = toURI(endPointUri);
        this.endpoint = uri;
        openApisOperation.setEndpoint(uri);
    }

    private URI toURI(String endPointUri) {
        try {
            return new URI(endPointUri);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
