package cn.galvivo.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import cn.galvivo.utilcode.util.AppContextProvider;

public final class ClipboardUtil {
    public static void copyToClipboard(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) AppContextProvider.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is the clip label; the clipboard content is the given text.
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }
}
