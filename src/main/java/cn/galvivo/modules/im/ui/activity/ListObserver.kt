/*
 * Adapts an RxJava observer to a plain listener, handing each emitted list over as a fresh mutable
 * copy.
 */
package cn.galvivo.modules.im.ui.activity

import cn.galvivo.modules.im.model.msessage.Message
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ListObserver (
    private val listener: (messages: MutableList<Message>) -> Unit
) : Observer<List<Message>> {
    override fun onSubscribe(d: Disposable) {

    }

    override fun onNext(t: List<Message>) {
        listener(ArrayList<Message>().apply { addAll(t) })
    }

    override fun onError(e: Throwable) {
        // Errors also arrive as an empty list, so the listener cannot tell a failure from no
        // messages.
        listener(ArrayList())
    }

    override fun onComplete() {

    }
}
