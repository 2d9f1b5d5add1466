package cn.elvania.openapis.parser;

/**
 * The parser for OPEN APIs response.
 *
 */
public interface ResponseParser<T> {

    /**
     * Parses a OPEN APIs response into target object.
     *
     * @param bizContent bizContent
     * @return Parsed result object.
     * @throws ResponseParseException  Response参数对象解析异常
     */
    T parse(String bizContent) throws ResponseParseException;
}
