/*
 * Holds shared string constants: the User-Agent header name, request field names, sign type names,
 * the default format and version, and a date-time pattern. The private constructor throws, so the
 * class cannot be instantiated even by reflection.
 */
package cn.elvania.openapis.internal;

public final class OpenApisConstants {
    public static final String LOGGER_PACKAGE_NAME = "com.elvania.openapis";

    public static final String USER_AGENT = "User-Agent";
    public static final String RSA = "RSA";
    public static final String SIGN = "sign";
    public static final String TOKEN = "token";
    public static final String BIZ_CONTENT = "bizContent";
    public static final String SIGN_TYPE = "signType";
    public static final String DEFAULT_FORMAT = "JSON";
    public static final String SM2_SIGNTYPE = "SM2";
    public static final String RSA2_SIGNTYPE = "RSA2";
    public static final String DEFAULT_VERSION = "1.0";
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    
    private OpenApisConstants() {
    	throw new IllegalStateException("Constants class");
    }
}
