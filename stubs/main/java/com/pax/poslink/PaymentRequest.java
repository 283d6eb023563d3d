// Stand-in for the card-terminal library's payment request: the fields PaymentPacker reads.
package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;

public class PaymentRequest extends BaseRequest {
    public int TenderType;
    public int TransType;
    public String Amount;
    public String ECRRefNum;

    @Override
    protected BaseRequest pack() {
        return this;
    }
}
