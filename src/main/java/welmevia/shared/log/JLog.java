/*
 * Static info, warn and error calls, each forwarding the message to the KLog method of the same
 * level.
 */
package welmevia.shared.log;

public class JLog {

    public static void info(String message) {
        KLog.info(message);
    }

    public static void warn(String message) {
        KLog.warn(message);
    }

    public static void error(String message) {
        KLog.error(message);
    }

}
