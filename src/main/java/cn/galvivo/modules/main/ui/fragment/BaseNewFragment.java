package cn.galvivo.modules.main.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the newer screens' fragments: the subclass gives its layout and binds its views in
 * initView; loadData runs once, the first time the fragment is visible to the user with its
 * view made (a pager's page when it is shown, or a fragment added directly whose user-visible
 * hint its activity sets by hand).
 */
public abstract class BaseNewFragment extends Fragment {

    public Context context;
    public Context mContext;
    private boolean dataLoaded;

    public abstract int getLayoutId();

    public void initView(View rootView) {
        initView3(rootView);
    }

    /** The name some subclasses give initView. */
    public void initView3(View rootView) {
    }

    public void loadData() {
        initData();
    }

    /** The name some subclasses give loadData. */
    public void initData() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.mContext = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    private void loadIfVisible() {
        if (!dataLoaded && getUserVisibleHint() && getView() != null) {
            dataLoaded = true;
            loadData();
        }
    }
}
