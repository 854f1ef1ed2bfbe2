package cn.galvivo.modules.main.ui.fragment.message_page;

import android.view.View;

import cn.galvivo.modules.main.model.bean.MessageList;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The answer to SystemFragment's first page: the notices replace the list and are kept for the next
 * start; a failure shows the retry page while the list is empty.
 */
class MessageListCallback implements Callback<MessageList> {
    private final SystemFragment fragment;

    MessageListCallback(SystemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Call<MessageList> call, Response<MessageList> response) {
        if (fragment.getView() == null) return;
        fragment.stopRefreshing();
        fragment.mLoadingPage.setVisibility(View.GONE);
        MessageList body = response.body();
        if (body == null) {
            onFailure(call, new IllegalStateException("no message list"));
            return;
        }
        fragment.mNetErrorPage.setVisibility(View.GONE);
        fragment.adapter.setList(body.notices);
        fragment.cacheMessages(body);
    }

    @Override
    public void onFailure(Call<MessageList> call, Throwable t) {
        if (fragment.getView() == null) return;
        fragment.stopRefreshing();
        fragment.mLoadingPage.setVisibility(View.GONE);
        if (fragment.adapter.getData().isEmpty()) {
            fragment.mNetErrorPage.setVisibility(View.VISIBLE);
        }
    }
}
