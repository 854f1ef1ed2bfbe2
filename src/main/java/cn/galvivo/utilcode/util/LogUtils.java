package cn.galvivo.utilcode.util;

import android.util.Log;

/**
 * utilcode's LogUtils, the info level its callers use: the first argument is the tag, the rest
 * the message.
 */
public class LogUtils {
    public static void i(Object tag, Object... contents) {
        StringBuilder sb = new StringBuilder();
        for (Object c : contents) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(c);
        }
        Log.i(String.valueOf(tag), sb.toString());
    }
}
