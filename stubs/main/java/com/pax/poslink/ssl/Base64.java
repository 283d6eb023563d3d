// Stand-in for the card-terminal library's Base64. Its callers all ask for NO_WRAP (2, Android's
// flag value): the text comes out as one line.
package com.pax.poslink.ssl;

public class Base64 {

    public static String encodeToString(byte[] data, int flags) {
        // The flags are ignored in this stub, unlike Android's Base64, which wraps lines unless
        // NO_WRAP is given.
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
