/*
 * Log writer that prints each formatted record as one line to standard output.
 */
package app.log;

public class ConsoleLogWriter extends LogWriter {
    @Override
    public void write(String text, LogRecord record) {
        System.out.println(text);
    }

}
