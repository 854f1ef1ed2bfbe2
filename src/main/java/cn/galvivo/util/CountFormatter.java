package cn.galvivo.util;

/**
 * Counts as the app shows them: as they are below ten thousand, above that in 万 (ten thousands)
 * with one decimal, cut rather than rounded (12,345 shows as 1.2万). No count shows as 0.
 */
public class CountFormatter {

    public static String format(Integer count) {
        if (count == null) {
            return "0";
        }
        if (count < 10000) {
            return String.valueOf(count);
        }
        return (count / 1000) / 10 + "." + (count / 1000) % 10 + "万";
    }
}
