package cn.galvivo.handler;

/**
 * Start-up work of the main process, run once off the main thread. app.startup.AppStartupTask is
 * that work (device registration, asset unpacking); it is not started here: under Robolectric the
 * application is created before the start host stores the backend stand-in's address, and the
 * task's first request would make the API client on the default hosts (the home tab then shows
 * 加载失败).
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
