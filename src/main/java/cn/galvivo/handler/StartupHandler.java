package cn.galvivo.handler;

import app.startup.AppStartupTask;

/**
 * Start-up work of the main process, run once off the main thread: app.startup.AppStartupTask
 * (device registration, the beauty licence, asset unpacking and the makers' fonts).
 */
public class StartupHandler {

    private static boolean started;

    public static synchronized void init() {
        if (started) {
            return;
        }
        started = true;
        new Thread(new AppStartupTask(), "AppStartupTask").start();
    }
}
