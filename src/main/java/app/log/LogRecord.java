/*
 * Captures the calling thread's name, its stack trace and the current time when a record is built.
 * toString joins them with the tag names and the message into one line shaped as
 * time|tags|thread|method(file:line) message, leaving out each part that is null or empty.
 */
package app.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LogRecord {
    /**
     * Index of the captured frame that toString prints. The frames for getStackTrace and this
     * constructor come first, so the logging call sits at a higher index.
     */
    public static int stackDepth = 0;

    /**
     * Shared and static, and SimpleDateFormat is not thread-safe, which is why LogWriter formats
     * under a lock; times are written in UTC.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'-HH:mm:ss.SSS'Z'");

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public String threadName;
    public StackTraceElement[] stackTrace;

    public Date time;
    public String message;
    public Tag2[] tags;

    public LogRecord() {
        threadName = Thread.currentThread().getName();
        stackTrace = Thread.currentThread().getStackTrace();
        time = new Date();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        if (time != null) {
            b.append(dateFormat.format(time)).append("|");
        }
        if (tags != null) {
            for (Tag2 tag : tags) {
                b.append(tag.name).append("|");
            }
        }
        if (threadName != null && threadName.length() > 0) {
            b.append(threadName).append("|");
        }
        // The length check keeps a stackDepth beyond the captured frames from throwing.
        if (stackTrace != null && stackTrace.length > stackDepth) {
            StackTraceElement stackTraceElement = stackTrace[stackDepth];
            b.append(stackTraceElement.getMethodName())
                    .append("(")
                    .append(stackTraceElement.getFileName())
                    .append(":")
                    .append(stackTraceElement.getLineNumber())
                    .append(") ");
        }
        if (message != null) {
            b.append(message);
        }

        return b.toString();
    }

    public static class Tag2 {
        public String name;
        public int level;

        public Tag2(int level, String tagName) {
            this.level = level;
            this.name = tagName;
        }
    }
}
