@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines.start

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

// Runs the block immediately in the current thread, inside the completion's thread context.
internal fun <T> (suspend () -> T).startCoroutineUndispatched(completion: Continuation<T>) {
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // The completion's thread context is set while the block runs. The finally clause restores
        // the old value even if the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // An exception thrown before the first suspension goes to completion, not to the caller.
        // The return prevents a second resume.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // COROUTINE_SUSPENDED means the block will resume completion itself later, so only a direct
    // result is delivered here.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

// Same as startCoroutineUndispatched, for a block with a receiver.
public fun <R, T> (suspend R.() -> T).startCoroutineUndispatchedWithReceiver(
    receiver: R,
    completion: Continuation<T>
) {
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

/**
 * Runs [block] with [receiver] directly in [cont] and returns its result,
 * or [COROUTINE_SUSPENDED] when the block suspends or [cont] still waits for children.
 */
@PublishedApi
internal fun <T, R> undispatchedResult(
    cont: ScopeCoroutine<T>,
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, cont)
    } catch (e: Throwable) {
        // A throw becomes CompletedExceptionally, so it goes through makeCompletingOnce like a
        // normal result.
        CompletedExceptionally(e)
    }
    return if (result === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED // means suspend point
    else {
        val state = cont.makeCompletingOnce(result)
        // When children are still running, the caller suspends and cont completes once they
        // finish.
        if (state === COMPLETING_WAITING_CHILDREN)
            COROUTINE_SUSPENDED // means suspend point
        else {
            if (state is CompletedExceptionally) // rethrow if cont completed exceptionally
                // The failure is rethrown in the caller's frame instead of being returned as a
                // value.
                throw state.cause
            state.unboxState() // unbox the final state
        }
    }
}
