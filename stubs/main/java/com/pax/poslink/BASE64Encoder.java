// Stand-in for the card-terminal library's Base64 encoder.
package com.pax.poslink;

import java.util.Arrays;
import java.util.Base64;

public class BASE64Encoder {

    public static String encode(byte[] data, int offset, int length) {
        return Base64.getEncoder().encodeToString(Arrays.copyOfRange(data, offset, offset + length));
    }
}
