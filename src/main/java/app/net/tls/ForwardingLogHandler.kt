package app.net.tls

import java.util.logging.Handler
import java.util.logging.LogRecord

/**
 * 日志信息转发类，内部使用单例模式；
 *
 * 将 java.util.logging 的日志转发给 AndroidLog；
 *
 * 继承自 java.util.logging.Handler
 */
object ForwardingLogHandler : Handler() {
    /**
     * 接受 java.util.logging.LogRecord 对象再转发给 AndroidLog；
     */
    override fun publish(record: LogRecord) {
        // Passes the raw message without parameter substitution, with the level mapped by
        // androidLevel.
        AndroidLog.log(record.loggerName, androidLevel(record), record.message, record.thrown)
    }

    override fun flush() {}

    override fun close() {}
}
