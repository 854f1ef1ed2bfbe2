package cn.galvivo.modules.main.ui.fragment;

import cn.galvivo.bean.FindPageEntityV3;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * A pull-to-refresh (isRefresh: the page replaces the list) or a next page (appended). Either way
 * the refresh spinner stops and the loading flag clears; a failed refresh shows the error view, a
 * failed next page keeps the list and can be asked for again.
 */
class RefreshSubscriber implements Observer<FindPageEntityV3> {
    private final FindFragmentV3 fragment;
    private final boolean isRefresh;

    RefreshSubscriber(FindFragmentV3 fragment, boolean isRefresh) {
        this.fragment = fragment;
        this.isRefresh = isRefresh;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(FindPageEntityV3 page) {
        fragment.loading = false;
        if (fragment.getView() == null) {
            return;
        }
        fragment.refreshLayout.setRefreshing(false);
        fragment.bindPage(page, isRefresh);
    }

    @Override
    public void onError(Throwable e) {
        fragment.loading = false;
        if (fragment.getView() == null) {
            return;
        }
        fragment.refreshLayout.setRefreshing(false);
        if (isRefresh) {
            fragment.showErrorView();
        } else if (fragment.currentPage > 0) {
            fragment.currentPage--;
        }
    }

    @Override
    public void onComplete() {
    }
}
