// Stand-in for the card-terminal library's log filter: a run of 12 or more digits, such as a
// card number, keeps only its last four digits in what is logged.
package com.pax.poslink.log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogUtil {
    private static final Pattern ACCOUNT = Pattern.compile("\\d{12,}");

    public static String sendMsgFilter(String message) {
        Matcher m = ACCOUNT.matcher(message);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String digits = m.group();
            m.appendReplacement(sb, "*".repeat(digits.length() - 4) + digits.substring(digits.length() - 4));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
