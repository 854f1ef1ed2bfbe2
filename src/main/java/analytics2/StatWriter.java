/*
 * Background thread that appends queued JSON events to "stat.log" in the app's files directory,
 * one Base64 line per event. enqueue adds an event to a Vector and notifies writeLock. run writes
 * the oldest event while holding this object's monitor, then calls StatUtil.flush once the count
 * of lines passes the threshold. When the queue is empty, run flushes the stream and waits on
 * writeLock. rotateLog takes the same monitor, closes the stream, renames the file with a
 * millisecond suffix and resets the count.
 */
package analytics2;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import app.util2.AppContext;
import app.util2.LogUtils2;

import org.json.JSONObject;

public class StatWriter extends Thread {
    public FileOutputStream outputStream = null;
    public int writtenCount = 0;
    public Object writeLock = new Object();
    public Vector<JSONObject> pendingEvents = new Vector<>();

    public void rotateLog() {
        File filesDir = AppContext.INSTANCE.getApplication().getFilesDir();
        File file = new File(filesDir, "stat.log");
        File file2 = new File(filesDir, "stat.log." + System.currentTimeMillis());
        synchronized (this) {
            OutputStream stream = this.outputStream;
            if (stream != null) {
                try {
                    stream.flush();
                    this.outputStream.close();
                } catch (IOException e) {
                    LogUtils2.logException(e);
                }
                // A null stream makes the next writeLine reopen "stat.log" in append mode, which
                // starts a new file after the rename.
                this.outputStream = null;
            }
            if (file.exists()) {
                file.renameTo(file2);
            }
            this.writtenCount = 0;
        }
    }

    public final String encodeEvent(JSONObject event) {
        // NO_WRAP keeps the output free of line breaks, so each event takes exactly one line of
        // the log.
        return Base64.encodeToString(event.toString().getBytes(), Base64.NO_WRAP);
    }

    public final void writeLine(String line) {
        if (line != null) {
            try {
                if (this.outputStream == null) {
                    this.outputStream = AppContext.INSTANCE.getApplication().openFileOutput("stat.log", Context.MODE_APPEND);
                }
                this.outputStream.write((line + "\n").getBytes());
            } catch (Exception e) {
                LogUtils2.logException(e);
            }
        }
    }

    public void enqueue(JSONObject event) {
        if (event != null) {
            this.pendingEvents.add(event);
            // The event is added before this lock is taken, so a waiting writer that is woken
            // finds it in the queue.
            synchronized (this.writeLock) {
                this.writeLock.notify();
            }
        }
    }

    @Override
    public void run() {
        while (true) {
            if (this.pendingEvents.size() > 0) {
                // The head is only read here and removed after it is written, so events keep their
                // enqueue order.
                String encodedEvent = encodeEvent(this.pendingEvents.get(0));
                synchronized (this) {
                    writeLine(encodedEvent);
                    this.writtenCount++;
                }
                this.pendingEvents.remove(0);
                if (this.writtenCount > StatUtil.getFlushThreshold()) {
                    StatUtil.flush();
                }
            } else {
                // Holding the monitor stops rotateLog from closing the stream while it is being
                // flushed.
                synchronized (this) {
                    OutputStream stream = this.outputStream;
                    if (stream != null) {
                        try {
                            stream.flush();
                        } catch (IOException e) {
                            LogUtils2.logException(e);
                        }
                    }
                }
                try {
                    synchronized (this.writeLock) {
                        // An event enqueued since the check above is written without waiting.
                        if (this.pendingEvents.isEmpty()) {
                            this.writeLock.wait();
                        }
                    }
                } catch (InterruptedException e2) {
                    LogUtils2.logException(e2);
                }
            }
        }
    }
}
