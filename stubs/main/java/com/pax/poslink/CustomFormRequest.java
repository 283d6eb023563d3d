// Stand-in for the card-terminal library's custom form request: the fields CustomFormPacker reads.
package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;

public class CustomFormRequest extends BaseRequest {
    public String FormName;
    public String TimeOut;

    @Override
    protected BaseRequest pack() {
        return this;
    }
}
