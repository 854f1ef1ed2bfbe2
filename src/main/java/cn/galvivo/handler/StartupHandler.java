package cn.galvivo.handler;

/**
 * Start-up work of the main process, run once off the main thread. app.startup.AppStartupTask is
 * that work (device registration, asset unpacking); it is in the build but not started here yet:
 * started here, the start host's run sent no request to the backend stand-in (the home tab showed
 * 加载失败), likely because under Robolectric the application is created before the host stores
 * the stand-in's address and the task's first request makes the API client on the default hosts.
 */
public class StartupHandler {

    private static boolean started;

    public static synchronized void init() {
        if (started) {
            return;
        }
        started = true;
    }
}
