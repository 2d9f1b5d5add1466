/*
 * This is a checked exception, so code that calls a parser must catch or declare it; the
 * two-argument constructor keeps the underlying cause.
 */
package cn.elvania.openapis.parser;

/**
 * 响应解析异常。
 */
public class ResponseParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResponseParseException(String message) {
        super(message);
    }

    public ResponseParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
