@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package coroutines.start

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * This resumes c through its interceptor. If that throws, caller is failed with the exception and
 * the exception is also rethrown.
 */
internal fun resumeCancellableWithUnit(c: Continuation<Unit>, caller: Continuation<*>): Unit =
    try {
        c.intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        caller.resumeWithException(e)
    }

/**
 * Use this function to start coroutine in a cancellable way, so that it can be cancelled while waiting to be dispatched.
 */
public fun <R> (suspend () -> R).startCoroutine(
    completion: Continuation<R>
) {
    try {
        val coroutine = createCoroutineUnintercepted(completion) // create the coroutine
        // Resuming through intercepted() dispatches the start, so cancellation before dispatch can
        // stop the block before it runs.
        coroutine.intercepted().resumeCancellableWith(Result.success(Unit)) // then install the interceptor and resume
    } catch (e: Throwable) {
        // The failure goes to completion and is then rethrown, so the starter sees it as well.
        completion.resumeWithException(e)
    }
}

// Fails this continuation with the exception and then rethrows it.
@PublishedApi
internal fun Continuation<*>.resumeWithException(exception: Throwable) {
    resumeWith(Result.failure(exception))
    throw exception
}

/**
 * Use this function to start coroutine in a cancellable way, so that it can be cancelled while waiting to be dispatched.
 */
public fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        // onCancellation is passed on unchanged to resumeCancellableWith.
        createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        completion.resumeWithException(e)
    }
}
