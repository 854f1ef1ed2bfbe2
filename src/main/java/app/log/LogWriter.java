/*
 * Base listener that gives every writer its own background thread. onLog, called on LogManager's
 * thread, only queues the record, and the writer's own thread formats it and passes the text to
 * the subclass's write.
 */
package app.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

public abstract class LogWriter implements LogManager.LogListener {
    public Handler handler;
    public HandlerThread thread;
    /**
     * One lock for all writers, since LogRecord formats with a single shared date formatter.
     */
    private static final Object FORMAT_LOCK = new Object();


    public LogWriter() {
        thread = new HandlerThread("LogThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void onLog(LogRecord record) {
        // 在单线程中排队写日志
        handler.post(new Runnable() {
            @Override
            public void run() {
                writeRecord(record);
            }
        });
    }

    public void writeRecord(LogRecord record) {
        String text;
        synchronized (FORMAT_LOCK) {
            text = record.toString();
        }
        write(text, record);
    }

    abstract public void write(String text, LogRecord record);
}
