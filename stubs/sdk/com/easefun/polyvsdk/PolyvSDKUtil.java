// Stand-in for the video SDK's utility class (the SDK is not served by any registry).
package com.easefun.polyvsdk;

import java.io.PrintWriter;
import java.io.StringWriter;

public class PolyvSDKUtil {

    /**
     * The throwable's stack trace as text; maxLines below 0 keeps every line.
     */
    public static String getExceptionFullMessage(Throwable e, int maxLines) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        String text = sw.toString();
        if (maxLines < 0) {
            return text;
        }
        String[] lines = text.split("\n");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length && i < maxLines; i++) {
            sb.append(lines[i]).append('\n');
        }
        return sb.toString();
    }
}
