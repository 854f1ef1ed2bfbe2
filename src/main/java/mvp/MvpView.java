package mvp;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

/**
 * A screen that a live_common presenter (BasePresenter) is bound to: the presenter reads its context
 * and follows its lifecycle.
 */
public interface MvpView<T> extends LifecycleOwner {
    T getPresenter();

    Context getContext();
}
