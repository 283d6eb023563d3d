// Stand-in for the card-terminal library's encoder of merchant and extended-data fields, which
// are KEY=value entries each closed by a unit separator (US, 0x1F).
package com.pax.poslink.internal;

import com.pax.poslink.MultiMerchant;
import com.pax.poslink.internal.util.BlankChecker;

public class MerchantFieldEncoder {
    private static final char US = '\u001f';

    /** The merchant's MM_ID and MM_NAME entries; none when nothing is set. */
    public static String encode(MultiMerchant merchant) {
        StringBuilder sb = new StringBuilder();
        if (merchant != null) {
            if (!BlankChecker.isBlank(merchant.ID)) {
                sb.append("MM_ID=").append(merchant.ID).append(US);
            }
            if (!BlankChecker.isBlank(merchant.Name)) {
                sb.append("MM_NAME=").append(merchant.Name).append(US);
            }
        }
        return sb.toString();
    }

    /** The entries as a field: the separators after the last entry are dropped. */
    public static String encode(String entries) {
        int end = entries.length();
        while (end > 0 && entries.charAt(end - 1) == US) {
            end--;
        }
        return entries.substring(0, end);
    }
}
