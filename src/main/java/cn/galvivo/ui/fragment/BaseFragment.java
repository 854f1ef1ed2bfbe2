package cn.galvivo.ui.fragment;

import androidx.fragment.app.Fragment;

import cn.galvivo.callback.Callback;

/**
 * The older tab pages' base (PostMessageFragment...): a page loads its data (loadData) when it is
 * first shown, until the page says it has it (setDataLoaded).
 */
public abstract class BaseFragment extends Fragment {
    private boolean dataLoaded;

    /** Loads the page's data; callback (may be null) is told when done. */
    protected abstract void loadData(Callback callback, boolean showProgress, boolean load3d);

    protected void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!dataLoaded && getUserVisibleHint()) {
            loadData(null, true, true);
        }
    }
}
