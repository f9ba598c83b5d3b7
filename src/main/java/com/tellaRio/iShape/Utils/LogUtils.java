/*
 * Logging facade with one method per log level; every body is empty, so calls write nothing.
 */
package com.tellaRio.iShape.Utils;

public class LogUtils {

    //The log flag
    private static final boolean LOG = false;

    public static void v(String tag, String message) {
    }

    public static void d(String tag, String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void w(String tag, String message) {
    }

    public static void e(String tag, String message) {
    }

}
