package lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Single;
import io.reactivex.SingleConverter;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Ties an Rx request to a screen's lifecycle, for {@code single.as(...)}: when the owner reaches
 * the given event, the request is disposed and its result is dropped (no onSuccess/onError), so
 * a closed screen is not called back. Subscribe on the main thread (lifecycle observers live there).
 */
public final class LifecycleBinder {

    private LifecycleBinder() {
    }

    /** Bound until the owner is destroyed. */
    public static <T> SingleConverter<T, Single<T>> bind(LifecycleOwner owner) {
        return bindUntil(owner, Lifecycle.Event.ON_DESTROY);
    }

    public static <T> SingleConverter<T, Single<T>> bindUntil(final LifecycleOwner owner, final Lifecycle.Event event) {
        return new SingleConverter<T, Single<T>>() {
            @Override
            public Single<T> apply(final Single<T> upstream) {
                return new Single<T>() {
                    @Override
                    protected void subscribeActual(SingleObserver<? super T> observer) {
                        upstream.subscribe(new BoundObserver<T>(owner.getLifecycle(), event, observer));
                    }
                };
            }
        };
    }

    static final class BoundObserver<T> implements SingleObserver<T>, Disposable, LifecycleEventObserver {
        private final Lifecycle lifecycle;
        private final Lifecycle.Event until;
        private final SingleObserver<? super T> downstream;
        private final AtomicBoolean done = new AtomicBoolean();
        private Disposable upstream;

        BoundObserver(Lifecycle lifecycle, Lifecycle.Event until, SingleObserver<? super T> downstream) {
            this.lifecycle = lifecycle;
            this.until = until;
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            upstream = d;
            downstream.onSubscribe(this);
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                dispose();
            } else if (!done.get()) {
                lifecycle.addObserver(this);
            }
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == until) {
                dispose();
            }
        }

        @Override
        public void onSuccess(T t) {
            if (finish()) {
                downstream.onSuccess(t);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (finish()) {
                downstream.onError(e);
            }
        }

        @Override
        public void dispose() {
            if (finish()) {
                upstream.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return done.get();
        }

        /** True for the first of result/dispose only; stops watching the lifecycle. */
        private boolean finish() {
            if (!done.compareAndSet(false, true)) {
                return false;
            }
            lifecycle.removeObserver(this);
            return true;
        }
    }
}
