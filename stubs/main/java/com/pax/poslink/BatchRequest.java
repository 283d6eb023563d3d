// Stand-in for the card-terminal library's batch request: the fields BatchPacker reads.
package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;

public class BatchRequest extends BaseRequest {
    public int TransType;
    public int EDCType;
    public int PaymentType;
    public int CardType;
    public String Timestamp;
    public String SAFIndicator;
    public String RecordNum;
    public String RefNum;
    public String AuthCode;
    public String ECRRefNum;
    public String ExtData;
    public MultiMerchant MultiMerchant;

    @Override
    protected BaseRequest pack() {
        return this;
    }
}
