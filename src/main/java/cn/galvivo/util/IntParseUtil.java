/*
 * Parses a decimal int and returns -1 for null, empty, the literal "null" or unparseable text, so
 * -1 cannot be told apart from a parsed "-1".
 */
package cn.galvivo.util;

import android.text.TextUtils;

public class IntParseUtil {
    public static int parseIntSafe(String intStr){
        int intValue = -1;
        if(!TextUtils.isEmpty(intStr)
                && !intStr.equals("null")){
            try {
                intValue = Integer.parseInt(intStr);
            } catch (Exception e) {
                // 解析失败时返回 -1
            }
        }
        return intValue;
    }
}
