// Stand-in for the card-terminal library's log helpers.
package com.pax.poslink;

import com.pax.poslink.util.LogStaticWrapper;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Log {

    /** Control characters become their hex code in brackets, e.g. FS gives "[1C]"; text stays. */
    public static String convert2Hex(String data) {
        StringBuilder sb = new StringBuilder();
        for (char c : data.toCharArray()) {
            if (c < 0x20 || c == 0x7F) {
                sb.append(String.format("[%02X]", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void exceptionLog(Exception e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        LogStaticWrapper.getLog().e(trace.toString());
    }
}
