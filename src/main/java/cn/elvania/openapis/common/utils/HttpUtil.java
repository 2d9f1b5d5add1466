/*
 * Builds the parameter strings used for signing and for sending. Parameters are sorted by name
 * through a TreeMap and joined as name=value pairs with &, left raw for the data to be signed and
 * URL-encoded for the wire. getRequestString(Request) rebuilds a printable request address by
 * appending a form body's encoded fields to the URL after a question mark.
 */
package cn.elvania.openapis.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 请求参数拼接工具类。
 */
public final class HttpUtil {

    private HttpUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 按参数名排序拼接为 k1=v1&amp;k2=v2，值不编码，即待签名/待验签数据。
     */
    public static String getUrlParamsByMap(Map<String, String> params) {
        return join(params, false);
    }

    /**
     * 同 {@link #getUrlParamsByMap(Map)}，参数名与值经URL编码。
     */
    public static String getFormBody(Map<String, String> params) {
        return join(params, true);
    }

    public static String getRequestString(String url, String formBody) {
        return url + "?" + formBody;
    }

    /**
     * 请求地址，表单请求拼上其URL编码的参数。
     */
    public static String getRequestString(Request request) {
        if (!(request.body() instanceof FormBody)) {
            return request.url().toString();
        }
        FormBody body = (FormBody) request.body();
        // The TreeMap re-sorts the form fields and keeps only the last value when a name repeats.
        Map<String, String> params = new TreeMap<>();
        for (int i = 0; i < body.size(); i++) {
            params.put(body.name(i), body.value(i));
        }
        return getRequestString(request.url().toString(), getFormBody(params));
    }

    private static String join(Map<String, String> params, boolean encode) {
        StringJoiner joiner = new StringJoiner("&");
        // Copying into a new TreeMap sorts any input map, so {b=2, a=1} joins to "a=1&b=2"; an
        // empty map gives an empty string, and a null key makes the TreeMap throw
        // NullPointerException.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            joiner.add(encode ? encode(entry.getKey()) + "=" + encode(entry.getValue())
                    : entry.getKey() + "=" + entry.getValue());
        }
        return joiner.toString();
    }

    private static String encode(String value) {
        try {
            // String.valueOf turns a null value into the text "null" before encoding, and a space
            // becomes +, so "a b" is sent as a+b.
            return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            // The JDK always supports UTF-8, so this catch only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
