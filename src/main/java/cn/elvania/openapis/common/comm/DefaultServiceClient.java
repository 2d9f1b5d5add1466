/*
 * Sends HTTP requests through one OkHttp client whose proxy, proxy credentials, timeouts,
 * dispatcher limit and TLS setup come from a ClientConfiguration. The inherited sendRequest passes
 * each request to sendRequestCore, which executes it synchronously and wraps the still-open
 * response with buildResponse. For TLS the client uses a socket factory built on the trustManager
 * field. That trust manager first runs the JVM's default trust manager over the server chain and
 * then checks the leaf certificate's validity dates.
 */
package cn.elvania.openapis.common.comm;

import cn.elvania.openapis.ClientConfiguration;
import cn.elvania.openapis.common.utils.LogUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * ServiceClient实现类。
 */
public class DefaultServiceClient extends ServiceClient {

	/**
	 * okhttp3实例
	 */
	protected OkHttpClient httpClient;

	/**
	 * Uses a freshly constructed ClientConfiguration, so every setting is that class's default.
	 */
	public DefaultServiceClient() {
		this(new ClientConfiguration());
	}

	/**
	 * 创建一个新的HttpServiceClient。
	 *
	 * @param config ClientConfiguration。
	 */
	public DefaultServiceClient(ClientConfiguration config) {
		super(config);

		// Runs after the trustManager field initializer, because Java initializes instance fields
		// right after super returns; that is why createSSLSocketFactory below sees a non-null
		// trustManager.
		OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

		// proxy
	    String proxyHost = config.getProxyHost();
	    int proxyPort = config.getProxyPort();
		// A proxy is set only when the host is non-blank and the port is positive; otherwise no
		// proxy is configured here.
		if (Objects.nonNull(proxyHost) && !proxyHost.trim().isEmpty() && proxyPort > 0) {
			builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
		}
		// proxy auth
	    String proxyUserName = config.getProxyUsername();
	    String proxyPassword = config.getProxyPassword();
		// Both name and password must be non-null. OkHttp calls this authenticator when the proxy
		// challenges a request, and the retried request carries a Basic Proxy-Authorization
		// header.
		if (Objects.nonNull(proxyUserName) && Objects.nonNull(proxyPassword)) {
			builder.proxyAuthenticator(new Authenticator() {
				@Override
				public Request authenticate(Route route, Response response) throws IOException {
	                String credential = Credentials.basic(proxyUserName, proxyPassword);
	                return response.request().newBuilder().header("Proxy-Authorization", credential).build();
				}
			});
		}

		// Both timeouts are taken as milliseconds, e.g. a configured 5000 means five seconds.
		httpClient = builder.connectTimeout(config.getConnectionTimeout(), TimeUnit.MILLISECONDS)
				.readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
				.sslSocketFactory(createSSLSocketFactory(),trustManager)
				.build();

		// Caps how many asynchronous calls the dispatcher runs at once.
		httpClient.dispatcher().setMaxRequests(config.getMaxRequests());
	}

	@Override
	protected ResponseMessage sendRequestCore(Request request) throws IOException {
		Response response = httpClient.newCall(request).execute();
		return buildResponse(request, response);
	}

	/**
	 * The Response is stored open and its body is not read here; the caller consumes it, as
	 * OCPayApisOperation does with body().bytes().
	 */
	protected static ResponseMessage buildResponse(Request request, Response response) {

		ResponseMessage responseMessage = new ResponseMessage(request);

		responseMessage.setUri(request.url().uri().toString());
		responseMessage.setStatusCode(response.code());
		responseMessage.setHttpResponse(response);

		return responseMessage;
	}
	
	 /**
     * 定制的负责校验证书的X509校验管理器
     */
    private final X509TrustManager trustManager = new X509TrustManager() {

		// Built once per DefaultServiceClient. It is null when loadSystemTrustManager fails, and
		// then every server chain is rejected below.
		private final X509TrustManager systemTrustManager = loadSystemTrustManager();
 
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			LogUtils.info("checkClientTrusted");
			verifyExpiry(chain[0]);
		}
		
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// 先按系统信任库校验证书链
			if (systemTrustManager == null) {
				throw new CertificateException("no system trust manager available");
			}
			systemTrustManager.checkServerTrusted(chain, authType);
            // The date check on chain[0] runs only after the default chain validation has passed.
            verifyExpiry(chain[0]);
		}
		
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
		
		/**
         * 验证证书有效期
         */
        private void verifyExpiry(X509Certificate cert) throws CertificateException {
            Date currentDate = new Date();
            Date notBefore = cert.getNotBefore();
            Date notAfter = cert.getNotAfter();

            // before and after are strict, so a certificate is accepted at any instant from
            // notBefore to notAfter inclusive. Outside that span a CertificateException names the
            // boundary that was crossed.
            if (currentDate.before(notBefore)) {
                throw new CertificateException("证书尚未生效 (生效时间: " + notBefore + ")");
            }
            if (currentDate.after(notAfter)) {
                throw new CertificateException("证书已过期 (过期时间: " + notAfter + ")");
            }
        }
    };

    /**
     * 获取系统默认的X509校验管理器
     */
    private static X509TrustManager loadSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JVM's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (Exception e) {
            LogUtils.logException("loadSystemTrustManager:", e);
        }
        return null;
    }
 
    /**
     * 基于定制证书校验器，创建SSLSocketFactory实例
     */
    private SSLSocketFactory createSSLSocketFactory() {
    	SSLSocketFactory sslSocketFactory = null;
    	
        try {
	        SSLContext sslContext = SSLContext.getInstance("TLS");
	        sslContext.init(null, new TrustManager[]{trustManager}, null);
	        sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
        	LogUtils.logException("createSSLSocketFactory:", e);
        }
        // Null when the TLS context cannot be created or initialized; the failure is only logged.
        return sslSocketFactory;
    }
}
