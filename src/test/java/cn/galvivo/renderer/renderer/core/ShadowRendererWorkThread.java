// Stands in for the renderer's native draw thread (libvideo_renderer, not in the sources):
// run(work) does the work and returns when it is done; post(work) queues it, here on the main looper,
// where it runs after the caller has gone on (getWorkCount: the queued works; clear() drops them; exit()
// ends the thread, dropping them). Robolectric's default did nothing with the work.
package cn.galvivo.renderer.renderer.core;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RendererWorkThread.class)
public class ShadowRendererWorkThread {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int workCount;

    @Implementation
    protected void run(Runnable work) {
        work.run();
    }

    @Implementation
    protected void post(Runnable work) {
        workCount++;
        handler.post(() -> {
            workCount--;
            work.run();
        });
    }

    @Implementation
    protected int getWorkCount() {
        return workCount;
    }

    @Implementation
    protected void clear() {
        handler.removeCallbacksAndMessages(null);
        workCount = 0;
    }

    @Implementation
    protected void exit() {
        clear();
    }
}
