// Stand-in for the card-terminal library's payment packer, in the shape of the given packers:
// one frame of tender command, version, transaction type, amount and ECR reference, then its LRC.
package com.pax.poslink;

import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;

class PaymentPacker {

    /** TenderType 1, 2, ... to its command code. */
    private static final String[] tenderCodes = {"T00", "T02", "T04", "T06", "T08", "T10"};

    public static int packPayment(PaymentRequest request, ArrayList<String> list) {
        if (request == null) {
            LogStaticWrapper.getLog().e("packPayment,request is null");
            return -998;
        }
        if (request.TransType <= 0) {
            LogStaticWrapper.getLog().e("packPayment,trans type not set");
            return -1000;
        }
        if (request.TenderType <= 0 || request.TenderType > tenderCodes.length) {
            LogStaticWrapper.getLog().e("packPayment,tender type error");
            return -1004;
        }
        try {
            KillNullUtil.killNull(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String body = tenderCodes[request.TenderType - 1] + "\u001c" + "1.61"
                + "\u001c" + POSLinkCommon.getPayType(request.TransType)
                + "\u001c" + request.Amount
                + "\u001c" + request.ECRRefNum;
        list.add(body + POSLinkCommon.lrc(body));
        return 0;
    }
}
