/*
 * Null-tolerant string and collection checks, a prefix test for web links and a path joiner.
 */
package app.util2;

import android.text.TextUtils;

import java.io.File;
import java.util.Collection;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static boolean isStringNotBlank(String content) {
        return (content != null && content.trim().length() > 0);
    }

    public static boolean isStringBlank(String content) {
        return !StringUtils.isStringNotBlank(content);
    }

    public static boolean isCollectionNotEmpty(Collection<?> coll) {
        return coll != null && coll.size() > 0;
    }

    public static boolean isCollectionEmpty(Collection<?> coll) {
        return !isCollectionNotEmpty(coll);
    }

    public static boolean isHttpUrl(String url) {
        if (!isStringNotBlank(url)) {
            return false;
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
            return true;
        }
        return false;
    }

    /**
     * Takes the child first; if either part is null or empty, childPath comes back unchanged.
     * Exactly one slash ends up at the seam: ("/b", "a/"), ("b", "a") and ("b", "a/") all give
     * "a/b".
     */
    public static String joinPath(String childPath, String parentPat) {
        if (TextUtils.isEmpty(parentPat) || TextUtils.isEmpty(childPath)) {
            return childPath;
        }
        if (parentPat.endsWith("/") && childPath.startsWith("/")) {
            return parentPat.substring(0 , parentPat.length() -1) + childPath;

        }else if (!parentPat.endsWith("/") && !childPath.startsWith("/")) {
            return parentPat + File.separator + childPath;

        } else {
            return parentPat + childPath;
        }
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}
