/*
 * Accepts tagged log messages; all three methods have empty bodies and discard them.
 */
package cool.writeon.lovely.image;

public class Logger {

    public static void warning(String tag, String message) {}

    public static void info(String tag, String message) {}

    public static void error(String tag, String message) {}
}
