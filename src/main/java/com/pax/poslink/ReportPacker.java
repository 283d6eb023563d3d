/*
 * Packs a ReportRequest into one command string ending in an LRC character. addReportRecord
 * validates TransType and maps it to a transaction code through
 * POSLinkCommon.reportTransTypeCodes. It starts the command with that code and a fixed literal,
 * calls killNull on the request, then appends the fields that buildReportFields selects for the
 * code. buildExtFields collects the optional merchant and extended-data entries that two of those
 * field sets end with, and getEdcType turns the EDC index into its name. packReport appends the
 * LRC before adding the result to the caller's list.
 */
package com.pax.poslink;

import com.pax.poslink.internal.MerchantFieldEncoder;
import com.pax.poslink.internal.util.BlankChecker;
import com.pax.poslink.util.KillNullUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.ArrayList;

class ReportPacker {

    /**
     * Returns 0, or the -998, -1000 or -1004 from addReportRecord, in which case packet is not
     * changed.
     */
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

    /**
     * Starts with the encoded MultiMerchant value and adds each extended entry only when it has a
     * value. The whole accumulated text then goes through MerchantFieldEncoder.encode a second
     * time when it is not empty.
     */
    private static String buildExtFields(ReportRequest request) {

            StringBuilder sb = new StringBuilder("");
            sb.append(MerchantFieldEncoder.encode(request.MultiMerchant));

            String extData = POSLinkCommon.readFromExt(request.ExtData, "");
            if (!extData.isEmpty()) {
                sb.append("").append(extData);
                sb.append("");
            }

            String mmName = POSLinkCommon.readFromExt(request.ExtData, "MM_Name");
            if (!mmName.isEmpty()) {
                sb.append("MM_NAME=").append(mmName);
                sb.append("");
            }

            String globalUID = POSLinkCommon.readFromExt(request.ExtData, "GlobalUID");
            if (!globalUID.isEmpty()) {
                sb.append("GLOBALUID=").append(globalUID);
                sb.append("");
            }

            String hRefNum = "";
            // A non-blank HRefNum field takes precedence; only when it is blank is the HRefNum key
            // read from ExtData.
            if (BlankChecker.isBlank(request.HRefNum)) {
                hRefNum = POSLinkCommon.readFromExt(request.ExtData, "HRefNum");
            } else {
                hRefNum = request.HRefNum;
            }
            if (!hRefNum.isEmpty()) {
                sb.append("HREF=").append(hRefNum);
                sb.append("");
            }
            // isEmpty is called on LastTransaction without a null check, so this relies on the
            // field being non-null when buildExtFields runs.
            String lastTransaction = request.LastTransaction;
            if (!lastTransaction.isEmpty()) {
                sb.append("LASTTRANSACTION=").append(lastTransaction);
                sb.append("");
            }

            if (!"".equals(sb.toString())) {
                sb = new StringBuilder(MerchantFieldEncoder.encode(sb.toString()));
            }

            return sb.toString();
    }

    private static int addReportRecord(ArrayList<String> dataItems, ReportRequest request) {
        if (request == null) {
            LogStaticWrapper.getLog().e("packReport,request is null");
            return -998;
        }

        int type = request.TransType;
        // A zero or negative TransType is rejected with -1000 before any lookup.
        if (type <= 0) {
            LogStaticWrapper.getLog().e("packReport,trans type no set");
            return -1000;
        }
        String transCode = lookupTransCode(type);
        // A type with no row in the table gives an empty code and -1004.
        if (transCode.length() == 0) {
            LogStaticWrapper.getLog().e("packReport,trans type error");
            return -1004;
        }

        String packCommand = "";
        packCommand += transCode;
        packCommand += "";
        packCommand += "1.61";

        try {
            // killNull runs after validation but before any field is read; its exceptions are
            // printed and ignored.
            KillNullUtil.killNull(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        packCommand += buildReportFields(transCode, request);
        dataItems.add(packCommand);

        return 0;
    }

    /**
     * Linear scan comparing the decimal text of type with column 0 of each table row, so type 12
     * is compared as "12"; the first matching row's column 1 is returned, and no match returns an
     * empty string.
     */
    private static String lookupTransCode(int type) {
        String transCode = "";
        for (int i = 0; i < POSLinkCommon.reportTransTypeCodes.length; i++) {
            if (Integer.toString(type).compareTo(POSLinkCommon.reportTransTypeCodes[i][0]) == 0) {
                transCode = POSLinkCommon.reportTransTypeCodes[i][1];
                break;
            }
        }
        return transCode;
    }

    /**
     * Appends the fields of the branch whose code matches, in the order written and with
     * separators between them; two of the branches end with the extended fields from
     * buildExtFields.
     */
    private static String buildReportFields(String transCode, ReportRequest request) {
        String result = "";

        if ("".equals(transCode)) {
            result += getEdcType(request);
            result += "";

            result += POSLinkCommon.getCardType(request.CardType);
        } else if ("".equals(transCode)) {
            result += getEdcType(request);
            result += "";

            result += POSLinkCommon.getPayType(request.PaymentType);
            result += "";

            result += POSLinkCommon.getCardType(request.CardType);
            result += "";

            result += request.RecordNum;
            result += "";

            result += request.RefNum;
            result += "";

            result += request.AuthCode;
            result += "";

            result += request.ECRRefNum;
            result += "";

            result += buildExtFields(request);
        } else if ("".equals(transCode)) {
        } else if ("".equals(transCode)) {
        } else if ("".equals(transCode)) {
        } else if ("".equals(transCode)) {
            result += request.SAFIndicator;
        } else if ("".equals(transCode)) {
            result += getEdcType(request);
            result += "";

            result += POSLinkCommon.getPayType(request.PaymentType);
            result += "";

            result += POSLinkCommon.getCardType(request.CardType);
            result += "";

            result += request.AuthCode;
            result += "";

            result += request.ECRTransID;
            result += "";

            result += buildExtFields(request);
        }

        return result;
    }

    /**
     * Looks up EDCType in edcTypeNames; an index outside the array, such as -1, yields an empty
     * string instead of throwing.
     */
    private static String getEdcType(ReportRequest request) {
        String result = "";
        int nIndex = request.EDCType;
        if (nIndex >= 0 && nIndex < POSLinkCommon.edcTypeNames.length) {
            result += POSLinkCommon.edcTypeNames[nIndex];
        }
        return result;
    }
}
