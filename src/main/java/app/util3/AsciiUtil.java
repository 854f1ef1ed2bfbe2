/*
 * Lower-cases only the ASCII letters A to Z, so "ÄBc-1" becomes "Äbc-1". When nothing changes, the
 * same String instance is returned; null input throws.
 */
package app.util3;

public final class AsciiUtil {
    public static String toLowerAscii(String newName) {
        char[] tmp = newName.toCharArray();
        boolean found = false;
        for (int i = 0; i != tmp.length; i += 1) {
            char c = tmp[i];
            if ('A' <= c && 'Z' >= c) {
                tmp[i] = (char) (c - 'A' + 'a');
                found = true;
            }
        }
        if (found) {
            return new String(tmp);
        }
        return newName;
    }
}
