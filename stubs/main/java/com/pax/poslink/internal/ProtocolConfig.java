// Stand-in for the card-terminal library's protocol settings.
package com.pax.poslink.internal;

public class ProtocolConfig {
    public ProtocolType type;
    /** The terminal's buffer size in Base64 characters. */
    public String bufferSize;
}
