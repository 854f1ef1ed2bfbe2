/*
 * Handles the answer to SystemFragment's next-page request and tells the adapter's load-more
 * module how paging stands.
 */
package cn.galvivo.modules.main.ui.fragment.message_page;

import cn.galvivo.modules.main.model.bean.MessageList;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The answer to SystemFragment's next page: its notices go below the list; an empty page ends the
 * paging.
 */
class LoadMoreCallback2 implements Callback<MessageList> {
    private final SystemFragment fragment;

    LoadMoreCallback2(SystemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<MessageList> call, Response<MessageList> response) {
        // Once the fragment's view is gone, its adapter isn't touched.
        if (fragment.getView() == null) return;
        MessageList body = response.body();
        if (body == null) {
            // No body counts as a failure, so the load-more row can be asked for again.
            fragment.adapter.getLoadMoreModule().loadMoreFail();
        } else if (body.notices == null || body.notices.isEmpty()) {
            fragment.adapter.getLoadMoreModule().loadMoreEnd();
        } else {
            fragment.adapter.addData(body.notices);
            // Completing after the add lets the module ask for the following page.
            fragment.adapter.getLoadMoreModule().loadMoreComplete();
        }
    }

    @Override
    public void onFailure(Call<MessageList> call, Throwable t) {
        if (fragment.getView() == null) return;
        fragment.adapter.getLoadMoreModule().loadMoreFail();
    }
}
