/*
 * Sends the SDK's log calls to the single java.util.logging Logger named by
 * OpenApisConstants.LOGGER_PACKAGE_NAME, so that logger's configuration sets its level and
 * handlers.
 */
package cn.elvania.openapis.common.utils;

import cn.elvania.openapis.internal.OpenApisConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SDK日志工具类（java.util.logging）：默认输出INFO，debug默认关闭。
 */
public final class LogUtils {

    private static final Logger LOGGER = Logger.getLogger(OpenApisConstants.LOGGER_PACKAGE_NAME);

    private LogUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * FINE is the level that debug writes at; checking it first lets callers skip building
     * messages that would be dropped.
     */
    public static boolean isDebugEnabled() {
        return LOGGER.isLoggable(Level.FINE);
    }

    public static void debug(String message) {
        LOGGER.fine(message);
    }

    public static boolean isInfoEnabled() {
        return LOGGER.isLoggable(Level.INFO);
    }

    public static void info(String message) {
        LOGGER.info(message);
    }

    /**
     * Logs at SEVERE with the exception's stack trace attached; nothing is rethrown.
     */
    public static void logException(String message, Exception e) {
        LOGGER.log(Level.SEVERE, message, e);
    }
}
