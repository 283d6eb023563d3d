package com.pax.poslink;

import com.pax.poslink.internal.MerchantFieldEncoder;
import com.pax.poslink.internal.util.BlankChecker;
import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;

class ReportPacker {

    public static int packReport(ReportRequest request, ArrayList<String> packet) {
        ArrayList<String> dataItems = new ArrayList<>();
        int result = addReportRecord(dataItems, request);
        if (result < 0) {
            return result;
        } else {
            for (int i = 0; i < dataItems.size(); i++) {
                String buf = dataItems.get(i) + "";
                char checksum = POSLinkCommon.lrc(buf);
                packet.add(new StringBuilder("").append(buf).append(checksum).toString());
            }
        }

        return 0;
    }

    private static String buildExtFields(ReportRequest payload) {

            StringBuilder sb = new StringBuilder("");
            sb.append(MerchantFieldEncoder.encode(payload.MultiMerchant));

            String extData = POSLinkCommon.readFromExt(payload.ExtData, "");
            if (!extData.isEmpty()) {
                sb.append("").append(extData);
                sb.append("");
            }

            String mmName = POSLinkCommon.readFromExt(payload.ExtData, "MM_Name");
            if (!mmName.isEmpty()) {
                sb.append("MM_NAME=").append(mmName);
                sb.append("");
            }

            String globalUID = POSLinkCommon.readFromExt(payload.ExtData, "GlobalUID");
            if (!globalUID.isEmpty()) {
                sb.append("GLOBALUID=").append(globalUID);
                sb.append("");
            }

            String hRefNum = "";
            if (BlankChecker.isBlank(payload.HRefNum)) {
                hRefNum = POSLinkCommon.readFromExt(payload.ExtData, "HRefNum");
            } else {
                hRefNum = payload.HRefNum;
            }
            if (!hRefNum.isEmpty()) {
                sb.append("HREF=").append(hRefNum);
                sb.append("");
            }
            String lastTransaction = "";
            lastTransaction = payload.LastTransaction;
            if (!lastTransaction.isEmpty()) {
                sb.append("LASTTRANSACTION=").append(lastTransaction);
                sb.append("");
            }

            if (!"".equals(sb.toString())) {
                sb = new StringBuilder(MerchantFieldEncoder.encode(sb.toString()));
            }

            return sb.toString();
    }

    private static int addReportRecord(ArrayList<String> dataItems, ReportRequest payload) {
        if (payload == null) {
            LogStaticWrapper.getLog().e("packReport,request is null");
            return -998;
        }

        int type = payload.TransType;
        if (type <= 0) {
            LogStaticWrapper.getLog().e("packReport,trans type no set");
            return -1000;
        }
        String subtype = lookupTransName(type);
        if (subtype.length() == 0) {
            LogStaticWrapper.getLog().e("packReport,trans type error");
            return -1004;
        }

        String packCommand = "";
        packCommand += subtype;
        packCommand += "";
        packCommand += "1.61";

        try {
            KillNullUtil.killNull(payload);
        } catch (Exception e) {
            e.printStackTrace();
        }

        packCommand += buildReportFields(subtype, payload);
        dataItems.add(packCommand);

        return 0;
    }

    private static String lookupTransName(int type) {
        String subtype = "";
        for (int i = 0; i < POSLinkCommon.d.length; i++) {
            if (Integer.toString(type).compareTo(POSLinkCommon.d[i][0]) == 0) {
                subtype = POSLinkCommon.d[i][1];
                break;
            }
        }
        return subtype;
    }

    private static String buildReportFields(String transType, ReportRequest payload) {
        String result = "";

        if ("".equals(transType)) {
            result += getEdcType(payload);
            result += "";

            result += POSLinkCommon.getCardType(payload.CardType);
        } else if ("".equals(transType)) {
            result += getEdcType(payload);
            result += "";

            result += POSLinkCommon.getPayType(payload.PaymentType);
            result += "";

            result += POSLinkCommon.getCardType(payload.CardType);
            result += "";

            result += payload.RecordNum;
            result += "";

            result += payload.RefNum;
            result += "";

            result += payload.AuthCode;
            result += "";

            result += payload.ECRRefNum;
            result += "";

            result += buildExtFields(payload);
        } else if ("".equals(transType)) {
        } else if ("".equals(transType)) {
        } else if ("".equals(transType)) {
        } else if ("".equals(transType)) {
            result += payload.SAFIndicator;
        } else if ("".equals(transType)) {
            result += getEdcType(payload);
            result += "";

            result += POSLinkCommon.getPayType(payload.PaymentType);
            result += "";

            result += POSLinkCommon.getCardType(payload.CardType);
            result += "";

            result += payload.AuthCode;
            result += "";

            result += payload.ECRTransID;
            result += "";

            result += buildExtFields(payload);
        }

        return result;
    }

    private static String getEdcType(ReportRequest payload) {
        String result = "";
        int nIndex = payload.EDCType;
        if (nIndex >= 0 && nIndex < POSLinkCommon.edcTypeNames.length) {
            result += POSLinkCommon.edcTypeNames[nIndex];
        }
        return result;
    }
}
