/*
 * Measures and truncates text in display units, where an ASCII char counts 1 and any other char
 * counts 2, with alias methods for both operations.
 */
package cn.galvivo.util;

/**
 * 获取文字宽度
 *
 */
public class TextWidthUtil {
    /**
     * 判断是否为 ASCII 字符
     *
     * @param ch
     * @return
     */
    public static boolean isAsciiChar(char ch) {
        // The integer division is 0 exactly when ch is below 128.
        return ch / 128 == 0;
    }

    /**
     * Example: "ab中" is 1 + 1 + 2 = 4; null or empty text gives 0.
     */
    public static int getTextWidth(String text) {
        int textWidth = 0;
        if (ValidationUtils.isStringEmpty(text)) {
            return textWidth;
        }

        char[] textArr = text.toCharArray();
        for (int i = 0; i < textArr.length; i++) {
            textWidth++;
            if (!isAsciiChar(textArr[i])) {
                textWidth++;
            }
        }
        return textWidth;
    }

    /**
     * 按输入框宽度截取文字
     *
     * @param text
     * @return
     */
    public static String truncateByWidth(String text, int width) {

        // Cuts at the first char whose running width reaches width exactly; if the total fits, the
        // text is returned unchanged.
        int textWidth = getTextWidth(text);
        if (textWidth > width) {
            int count = 0;
            char[] textArr = text.toCharArray();
            for (int i = 0; i < textArr.length; i++) {
                count++;
                // A non-ASCII char whose first unit lands on width is kept, so "ab中文" with width 3
                // returns "ab中", whose width is 4.
                if (count == width) {
                    for (int j = 0; j <= i; j++) {
                        int site = (i - j) <= 0 ? 0 : (i - j);
                        // At j = 0 the search starts at i and finds i itself, so the result always
                        // ends just after char i.
                        int indexOf = text.indexOf(textArr[i], site);
                        if (indexOf != -1) {
                            return text.substring(0, indexOf + 1);
                        }
                    }
                }
                // Example: "a中文" with width 3: 'a' reaches 1, and '中' reaches 2 and then 3 on its
                // second unit, giving "a中".
                if (!isAsciiChar(textArr[i])) {
                    count++;
                    if (count == width) {
                        for (int j = 0; j <= i; j++) {
                            int site = (i - j) <= 0 ? 0 : (i - j);
                            int indexOf = text.indexOf(textArr[i], site);
                            if (indexOf != -1) {
                                return text.substring(0, indexOf + 1);
                            }
                        }
                    }
                }
            }
        }
        return text;
    }

    /** The live room's names for getTextWidth (ASCII 1, other chars 2). */
    public static int textLength(String text) {
        return getTextWidth(text);
    }

    public static int getLength(String text) {
        return getTextWidth(text);
    }

    /** The live room's names for truncateByWidth. */
    public static String cutText(String text, int width) {
        return truncateByWidth(text, width);
    }

    public static String truncate(String text, int width) {
        return truncateByWidth(text, width);
    }
}
