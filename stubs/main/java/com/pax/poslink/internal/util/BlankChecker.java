// Stand-in for the card-terminal library's string checks.
package com.pax.poslink.internal.util;

public class BlankChecker {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** The text as a number; 0 when it is blank or not a number. */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
