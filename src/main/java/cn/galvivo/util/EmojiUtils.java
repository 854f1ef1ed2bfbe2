package cn.galvivo.util;

import android.content.Context;

import cn.galvivo.R;

/**
 * Emoji helpers, one shared instance (INS).
 */
public enum EmojiUtils {
    INS;

    /** The text of one emoji from its Unicode code point, e.g. 0x1F600 gives the grinning face. */
    public String getEmojiStringByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }

    /** The code points of the emoji the input panels offer, in panel order (res/values/arrays_friend.xml). */
    public int[] getEmojiCodes(Context context) {
        return context.getResources().getIntArray(R.array.emoji_codes);
    }

    /**
     * The drawables of the chat input's emoji, in panel order (res/values/arrays_chat.xml); a face
     * message carries its index here.
     */
    public int[] getEmojis(Context context) {
        android.content.res.TypedArray array = context.getResources().obtainTypedArray(R.array.chat_emojis);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }
}
