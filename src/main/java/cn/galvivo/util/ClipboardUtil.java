/*
 * Copies text to the system clipboard as a plain-text clip, getting the clipboard service through
 * the context held by AppContext.INSTANCE.
 */
package cn.galvivo.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import app.util2.AppContext;

public final class ClipboardUtil {
    public static void copyToClipboard(CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) AppContext.INSTANCE.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }
}
