package cn.galvivo.modules.main.ui.fragment.message_page;

import android.view.View;

/** SystemFragment's retry: the loading page shows and the first page is asked for again. */
class RetryClickListener implements View.OnClickListener {
    private final SystemFragment fragment;

    RetryClickListener(SystemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mNetErrorPage.setVisibility(View.GONE);
        fragment.mLoadingPage.setVisibility(View.VISIBLE);
        fragment.requestMessages();
    }
}
