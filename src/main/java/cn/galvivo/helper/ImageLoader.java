package cn.galvivo.helper;

/**
 * Image loading control. A screen pauses loading while it is not in front and resumes it,
 * with the number of loads allowed to run at once, when it comes back.
 */
public class ImageLoader {
    private static volatile boolean paused;
    private static volatile int maxRunning = 1;

    public static void resume(int maxTasks) {
        maxRunning = Math.max(1, maxTasks);
        paused = false;
    }

    public static void pause() {
        paused = true;
    }
}
