/*
 * Resumes a suspended caller with a fixed success text once the SDK marks all messages read. On
 * error it resumes with an IllegalStateException holding desc or a fallback text.
 */
package cn.galvivo.conversation.repository

import com.tencent.imsdk.v2.V2TIMCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class MarkAllReadCallback(
    private val continuation: Continuation<String>
) : V2TIMCallback {

    override fun onSuccess() {
        continuation.resume("清除成功")
    }

    override fun onError(code: Int, desc: String?) {
        continuation.resumeWithException(
            IllegalStateException(desc ?: "清除失败")
        )
    }
}
