package cn.galvivo.util;

/**
 * ForegroundMonitor under the name the KTV beauty screen uses: AppForegroundMonitor.getInstance()
 * is the one monitor.
 */
public class AppForegroundMonitor extends ForegroundMonitor {

    private AppForegroundMonitor() {
    }
}
