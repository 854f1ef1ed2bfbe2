/*
 * Converts text to pinyin with pinyin4j. Each character in U+4E00–U+9FA5 becomes its first
 * lowercase reading without tone marks, with ü written as v, and can be capitalised. Every other
 * character is kept as it is. With isSepWithBlank, addSpacesBetweenHan first puts blanks around
 * those characters so that adjacent readings stay apart.
 */
package cn.galvivo.util;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

    public static String toPinyin(String text, boolean isSepWithBlank, boolean isCapital) {
        String result = "";
        // Text that ValidationUtils.isStringNotEmpty rejects gives the empty string. For "中a" with
        // blanks and capitals, the text first becomes "中 a" and the result is "Zhong a".
        if (ValidationUtils.isStringNotEmpty(text)) {
            if (isSepWithBlank) {
                text = addSpacesBetweenHan(text);
            }
            char[] texts = text.toCharArray();

            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format.setVCharType(HanyuPinyinVCharType.WITH_V);

            String[] texts2 = new String[text.length()];
            int letter;

            for (int i = 0; i < texts.length; i++) {
                letter = texts[i];
                if (String.valueOf(texts[i]).matches("[\\u4E00-\\u9FA5]+")) { // 如果是中文
                    try {
                        // A Han character with no reading becomes a single blank. The trim check
                        // below then keeps that blank from being capitalised.
                        String t = " ";
                        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(texts[i], format);
                        if (pinyins != null && pinyins.length > 0) {
                            t = pinyins[0];
                        }
                        texts2[i] = t;

                        if (isCapital && !TextUtils.isEmpty(texts2[i]) && texts2[i].trim().length() > 0) {
                            char[] s = texts2[i].toCharArray();
                            s[0] = Character.toUpperCase(s[0]);
                            texts2[i] = new String(s);
                        }
                    } catch (BadHanyuPinyinOutputFormatCombination e1) {
                        LogUtil.e(e1);
                    }
                    continue;
                }

                // Non-Han characters are copied unchanged, whether or not they are ASCII letters.
                if ((letter >= 65 && letter <= 90) ||
                        (letter >= 97 && letter <= 122)) {
                    texts2[i] = String.valueOf(texts[i]);
                } else {
                    texts2[i] = "" + texts[i];
                }
            }

            for (String s : texts2) {
                result += s;
            }
        }

        return result;
    }

    public static String addSpacesBetweenHan(String origin) {
        StringBuilder sb = new StringBuilder();
        char[] originChars = origin.toCharArray();
        // A blank is appended after each character when it or the next character is Han, so "a中b"
        // becomes "a 中 b" and "中国" becomes "中 国". No blank follows the last character. An empty
        // origin makes the last index -1 and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < originChars.length - 1; i++) {
            char c1 = originChars[i];
            char c2 = originChars[i + 1];
            sb.append(c1);
            if (isHanChar(c1) || isHanChar(c2)) {
                sb.append(" ");
            }
        }
        char cEnd = originChars[originChars.length - 1];
        sb.append(cEnd);

        return sb.toString();
    }

    public static boolean isHanChar(char c) {
        // Tests one character against the same range toPinyin uses, and compiles the pattern on
        // every call.
        return String.valueOf(c).matches("[\\u4E00-\\u9FA5]+");
    }
}
