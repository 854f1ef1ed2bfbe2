/*
 * Builds a ScopeProvider whose scope completes when the given lifecycle emits untilEvent. Each
 * requestScope call makes a new Completable with its own observer, subscribed on the main thread.
 * Disposing the scope, or its completion, removes that observer.
 */
package cn.galvivo.modules.live_common.base.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import scope.ScopeProvider

/**
 * Scopes that end when a lifecycle reaches an event.
 */
object LifecycleScopes {

    @JvmStatic
    fun from(lifecycle: Lifecycle, untilEvent: Lifecycle.Event): ScopeProvider<Lifecycle.Event> {
        return object : ScopeProvider<Lifecycle.Event> {
            override fun requestScope(): CompletableSource {
                // Adding the observer replays the events up to the lifecycle's current state. A
                // scope for an event already passed on the way up, such as ON_START on a resumed
                // screen, therefore completes at once.
                return Completable.create { emitter ->
                    val observer = LifecycleEventObserver { _, event ->
                        if (event == untilEvent) {
                            emitter.onComplete()
                        }
                    }
                    lifecycle.addObserver(observer)
                    emitter.setCancellable { lifecycle.removeObserver(observer) }
                }.subscribeOn(AndroidSchedulers.mainThread())
            }
        }
    }
}
