package format;

/**
 * Display form of a mainland mobile number as it is typed: digits grouped 3-4-4 with spaces,
 * "13812345678" -> "138 1234 5678". At most 11 digits are kept.
 */
public class PhoneNumberFormat {
    private static final int MAX_DIGITS = 11;

    public static String format(String text) {
        StringBuilder digits = new StringBuilder();
        if (text != null) {
            for (int i = 0; i < text.length() && digits.length() < MAX_DIGITS; i++) {
                char c = text.charAt(i);
                if (c >= '0' && c <= '9') digits.append(c);
            }
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) out.append(' ');
            out.append(digits.charAt(i));
        }
        return out.toString();
    }

    /** True when the text is already in display form, so formatting it again changes nothing. */
    public static boolean isValid(String text) {
        return text != null && text.equals(format(text));
    }
}
