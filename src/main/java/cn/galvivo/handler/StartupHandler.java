package cn.galvivo.handler;

/**
 * Start-up work of the main process, run once off the main thread. app.startup.AppStartupTask is
 * that work (device registration, asset unpacking); it joins here when the server API it calls is
 * in the build.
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
