/*
 * Keeps call-site details that init reads from the stack and createLog turns into a prefix; the
 * level methods have empty bodies.
 */
package me.meia.meiaedu.common.utils;

public class LogUtils {
    private static String sClassName; // 输出日志的类名
    private static String sMethodName; // 输出日志的方法名
    private static int sLineNumber; // 输出日志在文件中对应的行号

    private static void init() {
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        // Index 0 is init and 1 the logging method that called it, so 2 is that method's caller;
        // getFileName gives the source file name, e.g. "Foo.java".
        sClassName = stackTrace[2].getFileName();
        sMethodName = stackTrace[2].getMethodName();
        sLineNumber = stackTrace[2].getLineNumber();
    }

    /**
     * Builds "method(File.java:42)" followed by the message from the fields init last set.
     */
    private static String createLog(String log) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(sMethodName);
        buffer.append("(");
        buffer.append(sClassName);
        buffer.append(":");
        buffer.append(sLineNumber);
        buffer.append(")");
        buffer.append(log);
        return buffer.toString();
    }

    // 日志输出已关闭，以下方法均不做任何事
    public static void v(String log) {
    }

    public static void d(String log) {
    }

    public static void i(String log) {
    }

    public static void w(String log) {
    }

    public static void e(String log) {
    }
}
