/*
 * Top-level helper forwarding to LogCat.log; by default it uses LogCat's default tag and creates a
 * new Exception on every call.
 */
package app.logging

import cn.galvivo.utils.debug.LogCat

// 带默认参数转发给 LogCat
fun logThrowable(e: Any?, tag: String = LogCat.defaultTag(), throwable: Throwable? = null, defaultThrowable: Throwable? = Exception()) {
    LogCat.log(e, tag, throwable, defaultThrowable)
}
