package cn.galvivo.utilcode.util;

import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import app.util2.AppContext;

/**
 * Content uris for the app's own files, through its FileProvider (authority
 * packageName + ".fileprovider", as the share code uses).
 */
public class FileProviderUtils {

    public static Uri getUriForFile(File file) {
        android.content.Context context = AppContext.INSTANCE.getContext();
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The name some screens use for getUriForFile. */
    public static Uri file2Uri(File file) {
        return getUriForFile(file);
    }
}
