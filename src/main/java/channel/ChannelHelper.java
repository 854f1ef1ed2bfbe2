package channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the distribution channel written into the installed APK as an empty entry
 * META-INF/channel_NAME.
 */
public class ChannelHelper {

    private static final String PREFIX = "META-INF/channel_";
    private static String cached;

    /**
     * The channel NAME, or null when the APK has no channel entry or cannot be read.
     */
    public static synchronized String getChannel(Context context) {
        if (cached != null) {
            return cached;
        }
        ApplicationInfo info = context == null ? null : context.getApplicationInfo();
        if (info == null || info.sourceDir == null) {
            return null;
        }
        try (ZipFile apk = new ZipFile(info.sourceDir)) {
            Enumeration<? extends ZipEntry> entries = apk.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(PREFIX) && name.length() > PREFIX.length()) {
                    cached = name.substring(PREFIX.length());
                    return cached;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
