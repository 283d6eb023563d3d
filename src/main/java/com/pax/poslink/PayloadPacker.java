/*
 * Packs a PayloadRequest into a single string ending in an LRC character. addPayloadBlock checks
 * the request, calls KillNullUtil.killNull on it and adds the Base64 encoding of its Payload text.
 * packPayload then appends an LRC character to each item before copying it into the caller's list.
 */
package com.pax.poslink;

import com.pax.poslink.ssl.Base64;
import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;

class PayloadPacker {

    public static int packPayload(PayloadRequest request, ArrayList<String> list) {
        ArrayList<String> dataItems = new ArrayList<>();
        // A null request returns -998 and leaves list untouched.
        int result = addPayloadBlock(dataItems, request);
        if (result < 0) {
            return result;
        } else {
            for (int i = 0; i < dataItems.size(); i++) {
                String buf = dataItems.get(i) + "";
                char checksum = POSLinkCommon.lrc(buf);
                list.add(new StringBuilder("").append(buf).append(checksum).toString());
            }
        }

        return 0;
    }

    private static int addPayloadBlock(ArrayList<String> dataItems, PayloadRequest payload) {
        if (payload == null) {
            LogStaticWrapper.getLog().e("packBatch,request is null");
            return -998;
        }

        try {
            // Failures in killNull are printed and packing continues with the request as it is.
            KillNullUtil.killNull(payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String subtype = "";
        dataItems.add("" + encodePayload(subtype, payload));

        return 0;
    }

    private static String encodePayload(String transType, PayloadRequest payload) {
        String result = "";
        if (transType.compareTo("") == 0) {
            // getBytes uses the platform default charset before encoding.
            result += Base64.encodeToString(payload.Payload.getBytes(), 2);
        }
        return result;
    }

}
