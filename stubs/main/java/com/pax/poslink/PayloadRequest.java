// Stand-in for the card-terminal library's raw payload request.
package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;

public class PayloadRequest extends BaseRequest {
    public String Payload;

    @Override
    protected BaseRequest pack() {
        return this;
    }
}
