package cn.galvivo.modules.main.ui.fragment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import cn.galvivo.R;
import cn.galvivo.util.AppUtil;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import state.FragmentState;

/**
 * The newer version's base of the main screen's pages: the app's base fragment
 * (cn.galvivo.basics.BaseFragment: page stats, event bus) with what the pages read of it, whether
 * the page is the one on screen (set in setUserVisibleHint) and whether it keeps its state, and the
 * loading dialog its presenters show around a request (MvpView).
 */
public class BaseFragment extends cn.galvivo.basics.BaseFragment {

    protected boolean visibleToUser;
    protected boolean isVisibleToUser;
    /** The style of the home tab strip entry that shows this page (HomeTabsInfo's style). */
    protected int tabStyle;
    /** The page's requests; disposed with the page. */
    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /** Whether the page is the one on screen (set in setUserVisibleHint). */
    protected boolean userVisible;
    /** Whether the page loads its data itself (the create tab loads only while it is set). */
    protected boolean needShowDialog = true;

    /** This page's own id, which the screen holding it passes in its arguments ("id"). */
    public String getFragmentId() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    public void setTabStyle(int tabStyle) {
        this.tabStyle = tabStyle;
    }

    /** The home tab's colour style (0 light); the pages that follow it override this. */
    public void setHomeStyle(int style) {
    }

    public boolean needsLazyLoad() {
        return false;
    }

    public void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    /** True while the page's visibility hints are to be left alone (the music pages then keep playing when hidden). */
    protected boolean ignoreVisibleHint;
    /** The page's background tasks (the music pages' scans); cancelled with the page. */
    private final java.util.List<android.os.AsyncTask<?, ?, ?>> tasks = new java.util.ArrayList<>();

    public void addTask(android.os.AsyncTask<?, ?, ?> task) {
        tasks.add(task);
    }

    /** The live room's presenters and model views this page holds; destroyed with the page. */
    private final java.util.List<app.base.mvp.BaseViewModel> presenters = new java.util.ArrayList<>();

    public void registerPresenter(app.base.mvp.BaseViewModel presenter) {
        if (presenter != null && !presenters.contains(presenter)) {
            presenters.add(presenter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        compositeDisposable.clear();
        for (android.os.AsyncTask<?, ?, ?> task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
        for (app.base.mvp.BaseViewModel presenter : presenters) {
            presenter.release();
        }
        presenters.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private Dialog loadingDialog;
    private boolean shownOnce;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The page's handler on the main thread; what it was given is dropped when the page is destroyed. */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Called each time the page comes before the user: resumed while its pager shows it, or shown by
     * its pager while resumed. Pages load their data here; firstVisible is true the first time.
     */
    public void onFragmentVisibleChange(FragmentState state, boolean firstVisible, boolean visible) {
    }

    private void dispatchVisible(FragmentState state) {
        boolean first = !shownOnce;
        shownOnce = true;
        if (first) {
            onLazyLoad();
        }
        onFragmentVisibleChange(state, first, true);
    }

    /** The tab showing this page was picked; a page that does something then overrides this. */
    public void onTabSelected() {
    }

    /** Called the first time the page comes before the user; a page that loads lazily loads here. */
    public void onLazyLoad() {
    }

    /** Loads the page's data: why (state), whether it is the first load, whether a refresh asked for it. */
    public void loadData(FragmentState state, boolean first, boolean refresh) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && !isHidden()) {
            dispatchVisible(FragmentState.RESUMED);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        this.isVisibleToUser = isVisibleToUser;  // r3 live3: the pages read it under this name (the live publish page's title)
        this.visibleToUser = isVisibleToUser;  // the invite-friends tabs read it under this name
        if (isVisibleToUser && isResumed()) {
            dispatchVisible(FragmentState.USER_VISIBLE);
        }
    }

    public boolean keepState() {
        return false;
    }

    /** Puts the page back to its first state; a page that keeps state of its own overrides it. */
    public void resetFragment() {
    }

    public void showLoading() {
        if (getActivity() == null || (loadingDialog != null && loadingDialog.isShowing())) {
            return;
        }
        loadingDialog = AppUtil.showProgressDialog(getActivity(), getString(R.string.please_wait));
    }

    public void hideLoading() {
        AppUtil.safeDismiss(loadingDialog);
        loadingDialog = null;
    }

    /** Shows a short message from the page's presenter. */
    public void showMessage(String message) {
        cn.galvivo.util.ToastUtils2.showShortToast(message);
    }

    /** Whether the page can no longer show anything (not attached, or its activity finishing). */
    public boolean isPageInvalid() {
        return !isAdded() || getActivity() == null || getActivity().isFinishing();
    }
}
