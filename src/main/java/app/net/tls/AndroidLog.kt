package app.net.tls

import android.util.Log
import java.util.logging.Level
import java.util.logging.LogRecord

/**
 * Where ForwardingLogHandler hands java.util.logging's records: android.util.Log, tagged with the
 * logger's name. No file holds it; written from ForwardingLogHandler's call.
 */
object AndroidLog {
    fun log(loggerName: String?, logLevel: Int, message: String?, t: Throwable?) {
        val text = if (t == null) message.orEmpty() else message.orEmpty() + "\n" + Log.getStackTraceString(t)
        Log.println(logLevel, loggerName ?: "OkHttp", text)
    }
}

/** The android.util.Log priority of a record's level: above INFO is WARN, INFO is INFO, below is DEBUG. */
fun androidLevel(record: LogRecord): Int = when {
    record.level.intValue() > Level.INFO.intValue() -> Log.WARN
    record.level.intValue() == Level.INFO.intValue() -> Log.INFO
    else -> Log.DEBUG
}
