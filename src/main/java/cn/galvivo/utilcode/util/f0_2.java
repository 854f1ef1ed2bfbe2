package cn.galvivo.utilcode.util;

import android.net.Uri;

import java.io.File;

/**
 * The short name the KTV room settings use for a file's content Uri.
 */
public class f0_2 {

    /** The file's Uri through the app's file provider, as FileProviderUtils.getUriForFile. */
    public static Uri a(File file) {
        return FileProviderUtils.getUriForFile(file);
    }
}
