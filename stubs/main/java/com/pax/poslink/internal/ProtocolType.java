// Stand-in for the card-terminal library's protocol kinds.
package com.pax.poslink.internal;

public enum ProtocolType {
    PROTOCOL_TYPE_OLD
}
