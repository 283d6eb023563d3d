// Stand-in for the card-terminal library's shared tables and helpers (the library is not served
// by any registry here). Only the members that the request packers call are present.
//
// ExtData format read by readFromExt: XML-like tags, one per key, e.g.
//   <MM_Name>Cafe</MM_Name><HRefNum>123</HRefNum>
// The value of a key is the text between "<Key>" and the next "</Key>"; a missing key gives "".
package com.pax.poslink;

class POSLinkCommon {

    /** Batch TransType to command code. */
    static final String[][] transTypeCodes = numbered("B00", "B02", "B04", "B06", "B08", "B10", "B12");

    /** Manage TransType to the A-codes that ManageMessagePacker.buildBody builds. */
    static final String[][] manageTransTypeCodes = numbered("A00", "A02", "A04", "A06", "A08", "A10",
            "A12", "A16", "A18", "A20", "A22", "A24", "A26", "A28", "A30", "A32", "A36", "A38", "A40",
            "A42", "A44", "A46", "A48", "A50", "A52", "A54", "A56", "A58", "A60", "A62", "A64", "A66",
            "A68", "A70", "A72", "A74", "A76", "A78", "A80", "A82", "A84", "A86", "A88");

    /** Report TransType to command code. */
    static final String[][] reportTransTypeCodes = numbered("R00", "R02", "R04", "R06", "R08", "R10", "R12");

    /** EDCType index to the name sent to the terminal; 0 is "not set". */
    static final String[] edcTypeNames = {"", "ALL", "CREDIT", "DEBIT", "CHECK", "EBT", "GIFT", "LOYALTY", "CASH"};

    private static String[][] numbered(String... codes) {
        String[][] table = new String[codes.length][];
        for (int i = 0; i < codes.length; i++) {
            table[i] = new String[] {Integer.toString(i + 1), codes[i]};
        }
        return table;
    }

    /** The XOR of every character of the text. */
    static char lrc(String text) {
        char lrc = 0;
        for (int i = 0; i < text.length(); i++) {
            lrc ^= text.charAt(i);
        }
        return lrc;
    }

    static String readFromExt(String extData, String key) {
        if (extData == null) {
            return "";
        }
        String open = "<" + key + ">";
        int start = extData.indexOf(open);
        if (start < 0) {
            return "";
        }
        start += open.length();
        int end = extData.indexOf("</" + key + ">", start);
        return end < 0 ? "" : extData.substring(start, end);
    }

    /** A transaction type as its two-digit code; 0 or less is "not set". */
    static String getPayType(int payType) {
        return payType > 0 ? String.format("%02d", payType) : "";
    }

    /** A card type as its two-digit code; 0 or less is "not set". */
    static String getCardType(int cardType) {
        return cardType > 0 ? String.format("%02d", cardType) : "";
    }

    /** Resource files go up with A18 through ManageMessagePacker.packResource. */
    static boolean isUpdateResourceCmd(int transType) {
        for (String[] row : manageTransTypeCodes) {
            if (row[0].equals(Integer.toString(transType))) {
                return "A18".equals(row[1]);
            }
        }
        return false;
    }
}
