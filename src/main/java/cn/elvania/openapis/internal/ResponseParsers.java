/*
 * Provides two ready-made ResponseParser instances that turn a body into a GenericResult or a
 * string map through Gson. Both come from jsonParser, which wraps any JsonParseException in a
 * checked ResponseParseException that carries the body text.
 */
package cn.elvania.openapis.internal;

import cn.elvania.openapis.model.GenericResult;
import cn.elvania.openapis.parser.ResponseParseException;
import cn.elvania.openapis.parser.ResponseParser;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 内置的响应解析器。
 */
public final class ResponseParsers {

    public static final ResponseParser<GenericResult> genericResponseParser = jsonParser(GenericResult.class);

    /**
     * The anonymous TypeToken subclass keeps the full generic type Map<String, String>, which a
     * plain class literal would lose to erasure.
     */
    public static final ResponseParser<Map<String, String>> stringMapResponseParser =
            jsonParser(new TypeToken<Map<String, String>>() { }.getType());

    private ResponseParsers() {
        throw new IllegalStateException("Utility class");
    }

    private static <T> ResponseParser<T> jsonParser(Type type) {
        return body -> {
            try {
                // A new Gson is made on each call, and an empty body makes Gson return null
                // instead of throwing.
                return new Gson().fromJson(body, type);
            } catch (JsonParseException e) {
                throw new ResponseParseException("JSON解析失败：" + body, e);
            }
        };
    }
}
