package cn.galvivo.util;

/**
 * Emoji helpers, one shared instance (INS).
 */
public enum EmojiUtils {
    INS;

    /** The text of one emoji from its Unicode code point, e.g. 0x1F600 gives the grinning face. */
    public String getEmojiStringByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }
}
