// Stand-in for the card-terminal library's report request: the fields ReportPacker reads.
package com.pax.poslink;

import com.pax.poslink.base.BaseRequest;

public class ReportRequest extends BaseRequest {
    public int TransType;
    public int EDCType;
    public int PaymentType;
    public int CardType;
    public String RecordNum;
    public String RefNum;
    public String AuthCode;
    public String ECRRefNum;
    public String ECRTransID;
    public String HRefNum;
    public String LastTransaction;
    public String SAFIndicator;
    public String ExtData;
    public MultiMerchant MultiMerchant;

    @Override
    protected BaseRequest pack() {
        return this;
    }
}
