/*
 * Holds the settings an HTTP client is built from: user agent, an optional proxy with its
 * credentials, connect and read timeouts in milliseconds, and a cap on concurrent requests. Every
 * field starts at a default, and each setter replaces it without any range check, so callers must
 * pass sensible values.
 */
package cn.elvania.openapis;

import cn.elvania.openapis.common.utils.VersionInfoUtils;

/**
 * 客户端配置：代理、超时（毫秒）、最大并发请求数与User-Agent。
 */
public class ClientConfiguration {

    /**
     * Evaluated once per instance, when the configuration is constructed.
     */
    private String userAgent = VersionInfoUtils.getDefaultUserAgent();
    private String proxyHost;
    /**
     * Stays -1 and proxyHost stays null until the setters run.
     */
    private int proxyPort = -1;
    private String proxyUsername;
    private String proxyPassword;
    /**
     * 10 * 1000 ms is 10 seconds to connect; the read timeout below is 30 * 1000 ms, or 30
     * seconds.
     */
    private int connectionTimeout = 10 * 1000;
    private int readTimeout = 30 * 1000;
    /**
     * The default is 64; the setter takes any int, including zero or negative values.
     */
    private int maxRequests = 64;

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getMaxRequests() {
        return maxRequests;
    }

    public void setMaxRequests(int maxRequests) {
        this.maxRequests = maxRequests;
    }
}
