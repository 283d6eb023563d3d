// Stand-in for the card-terminal library's description of a resource upload.
package com.pax.poslink.internal;

public class ResourceUploadInfo {
    /** The largest Base64 block one frame may carry. */
    public String maxPacketLength;
}
