package cn.galvivo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a downloaded apk to the system installer.
 */
public class ApkInstallUtil {

    /** Opens the installer for the apk at uri (a content uri from FileProviderUtils). */
    public static void installApk(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
