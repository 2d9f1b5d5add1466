/*
 * Builds the SDK's User-Agent from a fixed prefix, the version string and the JVM's OS and Java
 * system properties. The result is cached in a static field after the first call.
 */
package cn.elvania.openapis.common.utils;

/**
 * SDK工具类，主要是用于处理与版本信息相关的工具方法。
 */
public class VersionInfoUtils {

	private static final String USER_AGENT_PREFIX = "elvania-sdk-openapis-java";
 
	
    private static String version = "3.2.3";

    private static String defaultUserAgent = null;

    /**
     * 构造默认的User-Agent字符串。形式如：elvania-sdk-openapis-java/3.2.3 (Windows 10/10.0/amd64;Java/1.8.0_181)
     * @return String。
     */
    public static String getDefaultUserAgent() {
        // Computed lazily on first use; later changes to the system properties are not reflected.
        if (defaultUserAgent == null) {
            defaultUserAgent = USER_AGENT_PREFIX + "/" +
                    getVersion() + " (" +
                    System.getProperty("os.name") + "/" +
                    System.getProperty("os.version") + "/" +
                    System.getProperty("os.arch") + ";" +
                    "Java/" + System.getProperty("java.version") +
                    ")";
        }
        return defaultUserAgent;
    }

    /*
     * 获取当前SDK的版本号
     */
    public static String getVersion() {
        return version;
    }

    private VersionInfoUtils() {
    	// Throwing keeps even reflective instantiation from succeeding.
    	throw new IllegalStateException("Utility class");
    }
}
