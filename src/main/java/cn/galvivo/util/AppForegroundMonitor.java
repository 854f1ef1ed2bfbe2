package cn.galvivo.util;

/**
 * ForegroundMonitor under the name the KTV beauty screen uses: AppForegroundMonitor.getInstance()
 * is the one monitor. No file holds this class; written from its callers.
 */
public class AppForegroundMonitor extends ForegroundMonitor {

    private AppForegroundMonitor() {
    }
}
