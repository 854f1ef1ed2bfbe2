package cn.galvivo.application;

import cn.galvivo.util.LogUtil;

/**
 * The app's last word on an uncaught exception: it logs the exception with the trail of screens
 * (ActManager's path), then hands it to the handler that was the default before it (ACRA's, which
 * writes the report and ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.log("uncaught in " + thread.getName() + ", screens: " + ActManager.INS.getActPath());
        LogUtil.e(ex);
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, ex);
        }
    }
}
