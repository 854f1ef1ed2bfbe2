/*
 * Copies text to the system clipboard using the application context from AppContextProvider; the
 * new plain-text clip, labelled "text", replaces the current primary clip.
 */
package app.util2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import cn.galvivo.utilcode.util.AppContextProvider;

public final class ClipboardUtils {

    public static void copyText(CharSequence copyContent) {
        Context context = AppContextProvider.getApp();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", copyContent);
        clipboard.setPrimaryClip(clip);
    }

}
