/*
 * Fans each published LogRecord out to every registered listener on one background thread, started
 * when the class loads. addWriter and publish only post tasks to that thread, so the list is
 * changed and iterated on the same thread. Because the tasks run in posting order, a writer added
 * before a publish call receives that record.
 */
package app.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class LogManager {
    public static List<LogListener> writers = new ArrayList<>();
    public static HandlerThread thread;
    public static Handler handler;


    public interface LogListener {
        void onLog(LogRecord record);
    }

    static {
        thread = new HandlerThread("LogManager", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static List getWriters() {
        return writers;
    }

    public static synchronized void addWriter(LogListener writer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getWriters().add(writer);
            }
        });
    }

    public static synchronized void publish(LogRecord record) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (LogListener writer : (List<LogListener>) getWriters()) {
                    writer.onLog(record);
                }
            }
        });
    }
}
