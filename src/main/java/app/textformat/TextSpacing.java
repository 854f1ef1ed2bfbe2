/*
 * Formats and checks strings grouped as 3, 4 and the rest. addSpaces strips every space and
 * reinserts one after the third and seventh characters, and isValidSpacing accepts a string when
 * positions 3 and 8, where present, are spaces.
 */
package app.textformat;

import cn.galvivo.util.EmptyCheckUtil;

public class TextSpacing {


    public static String addSpaces(String text) {
        if (!EmptyCheckUtil.isStringNotEmpty(text)) {
            return text;
        } else {
            StringBuilder textBuilder = new StringBuilder();
            // Stripping first makes the result independent of any existing spacing: "123 45678901"
            // and "12345678901" both become "123 4567 8901".
            text = text.replaceAll(" ", "");
            int length = text.length();
            for (int i = 0; i < length; i++) {
                textBuilder.append(text.charAt(i));
                if (i == 2 || i == 6) {
                    textBuilder.append(" ");
                }
            }
            return textBuilder.toString();
        }
    }

    /**
     * Null or empty text passes, and so do short strings, since only indices that exist are
     * checked: "123 45" is valid, while "1234" is not.
     */
    public static boolean isValidSpacing(String text) {
        if (!EmptyCheckUtil.isStringNotEmpty(text)) {
            return true;
        } else {
            int length = text.length();
            for (int i = 0; i < length; i++) {
                if (i == 3 || i == 8) {
                    if (!String.valueOf(text.charAt(i)).equals(" ")) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

}
