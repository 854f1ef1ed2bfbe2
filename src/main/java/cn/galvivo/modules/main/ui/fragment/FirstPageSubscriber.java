/*
 * Handles the find page's first-page response: a result resets currentPage to 0 and binds the page
 * with its replace flag set, and an error shows the error view.
 */
package cn.galvivo.modules.main.ui.fragment;

import cn.galvivo.bean.FindPageEntityV3;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** The find page's first load: the page replaces what is shown; a failure shows the error view. */
class FirstPageSubscriber implements Observer<FindPageEntityV3> {
    private final FindFragmentV3 fragment;

    FirstPageSubscriber(FindFragmentV3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(FindPageEntityV3 page) {
        // A response that arrives after the page's view is gone is dropped, so nothing binds into
        // a view that no longer exists.
        if (fragment.getView() == null) {
            return;
        }
        fragment.currentPage = 0;
        fragment.bindPage(page, true);
    }

    @Override
    public void onError(Throwable e) {
        if (fragment.getView() != null) {
            fragment.showErrorView();
        }
    }

    @Override
    public void onComplete() {
    }
}
