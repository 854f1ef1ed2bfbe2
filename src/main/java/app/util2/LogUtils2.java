/*
 * Logs only when AppConfig.DEBUG is set: messages go to Log.d, text over 2000 characters is split
 * into several entries, exceptions print their stack trace, and logVerbose discards its input.
 */
package app.util2;

import android.util.Log;

import config.AppConfig;

/**
 * 日志工具类
 */
public class LogUtils2 {
    
    /**
     * Debug日志
     */
    public static void logDebug(String message) {
        logWithTag("debug", message);
    }
    
    /**
     * 带标签的日志输出
     * 仅在DEBUG模式下输出
     */
    public static void logWithTag(String tag, String message) {
        if (!AppConfig.DEBUG || message == null) {
            return;
        }
        
        // Example: 4500 characters log under "debug 0", "debug 2000" and "debug 4000" with 2000,
        // 2000 and 500 characters; exactly 2000 characters log once.
        if (message.length() > 2000) {
            // 超过 2000 字符时分块输出
            for (int i = 0; 2000 * i < message.length(); i++) {
                int max = 2000 * (i + 1);
                if (max >= message.length()) {
                    Log.d(tag + " " + i*2000, message.substring(2000 * i));
                } else {
                    Log.d(tag + " " + i*2000, message.substring(2000 * i, max));
                }
            }
        } else {
            Log.d(tag, message);
        }
    }
    
    /**
     * Verbose日志（不输出任何内容）
     */
    public static void logVerbose(String tag, String message) {
    }
    
    /**
     * 异常日志，仅在DEBUG模式下打印堆栈
     */
    public static void logException(Throwable throwable) {
        if (!AppConfig.DEBUG) {
            return;
        }
        
        throwable.printStackTrace();
    }
}
