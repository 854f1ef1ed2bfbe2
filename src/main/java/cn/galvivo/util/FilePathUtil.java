/*
 * Converts between stored relative paths and full paths under AppConfig.externalDir, and adds a
 * ".gz" suffix. For local files, resolvePath and stripBasePrefix undo each other.
 */
package cn.galvivo.util;

import java.io.File;

import app.config.AppConfig;
import app.util2.StringUtil;

/**
 * 文件路径工具类
 *
 */
public class FilePathUtil {

    /**
     * 使用绝对地址，即使不存在的本地文件／服务器文件，也可使用此方式拼接路径
     *
     * @param path
     * @return
     */
    public static String resolvePath(String path) {
        // Null or empty input gives "", never null.
        if (StringUtil.isEmpty(path)) {
            return "";
        }
        // URLs, file URIs and paths already under storageRoot are returned unchanged.
        if (path.startsWith("http://")
                || path.startsWith("https://")
                || path.startsWith("file://")
                || path.startsWith(AppConfig.storageRoot)) {
            // 服务器文件路径 或者 绝对路径
            return path;
        }
        // This check is relative to the process working directory, so a path that exists there is
        // returned as an absolute path and is not prefixed.
        if (new File(path).exists()) {
            // 本地文件存在时直接返回其绝对路径
            return new File(path).getAbsolutePath();
        }
        // 相对路径，需要外层拼接App存储目录
        return AppConfig.externalDir + path;
    }

    /**
     * 添加GZip后缀
     *
     * @param text
     * @return
     */
    public static String appendGzSuffix(String text) {
        // Null stays null here, unlike the other two methods, which return "".
        if (StringUtil.isEmpty(text)) {
            return text;
        }
        if (text.endsWith(".gz")) {
            // 已经存在GZIP后缀
            return text;
        }
        // 添加GZIP后缀
        return text + ".gz";
    }

    /**
     * 移除绝对路径中的App存储主路径，不处理"http://"等格式
     *
     * @param text
     * @return
     */
    public static String stripBasePrefix(String text) {

        if (StringUtil.isEmpty(text)) {
            return "";
        }
        // Example: externalDir + "cache/a.jpg" becomes "cache/a.jpg"; an http URL or any other
        // path is returned as is.
        if (text.startsWith(AppConfig.externalDir)) {
            // 本地文件，裁剪公共文件夹
            text = text.replace(AppConfig.externalDir, "");
        }

        return text;
    }
}
