package cn.galvivo.utilcode.util;

/**
 * The short name the live views use for running on the main thread.
 */
public class l0_2 {

    /** Runs the task on the main thread: at once when called there, else posted to it. */
    public static void c(Runnable task) {
        ThreadUtils2.runOnUiThread(task);
    }
}
