// Stand-in for the card-terminal library's Base64, with Android's flag values.
package com.pax.poslink.ssl;

public class Base64 {
    /** Leave out the line breaks that split the output every 76 characters. */
    public static final int NO_WRAP = 2;

    public static String encodeToString(byte[] data, int flags) {
        if ((flags & NO_WRAP) != 0) {
            return java.util.Base64.getEncoder().encodeToString(data);
        }
        return java.util.Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(data) + "\n";
    }
}
