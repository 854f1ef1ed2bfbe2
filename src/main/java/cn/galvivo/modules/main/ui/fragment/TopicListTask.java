/*
 * Fetches the first page of the topic tab at offset 0 on a background thread. Back on the main
 * thread, it fills MainTopicFragmentNew's adapter, sets its hasMore flag and wires the adapter's
 * two actions to loadTopicPage and loadTopics. The hasMore flag written here is the one
 * TopicPageTask checks before it fetches.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import cn.galvivo.R;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.LogUtil;
import retrofit2.Response;

/**
 * Loads the topic tab's first page (MainTopicFragmentNew.loadTopics) off the main thread and shows
 * it: the topics, an empty note, or a failure the blank view's pull retries.
 */
class TopicListTask extends AsyncTask<String, Void, List<MainTopicFragmentNew.TopicHolder>> {
    private final MainTopicFragmentNew fragment;
    private final int pageSize;

    TopicListTask(MainTopicFragmentNew fragment) {
        this.fragment = fragment;
        // Read once, so a later change to fragment.pageSize reaches neither this task's request
        // nor its hasMore check.
        this.pageSize = fragment.pageSize;
    }

    @Override
    protected List<MainTopicFragmentNew.TopicHolder> doInBackground(String... params) {
        try {
            Response<BaseResponse<MainTopicFragmentNew.TopicHolder>> response =
                    ApiClient.getInstance().getApiService().getTopicTabList("all", 0, pageSize).execute();
            BaseResponse<MainTopicFragmentNew.TopicHolder> body = response.body();
            // null stands for failure; a good answer with no topics gives an empty list, which
            // onPostExecute shows as the empty note instead.
            if (body == null || body.state != 200 || body.data == null) {
                return null;
            }
            List<MainTopicFragmentNew.TopicHolder> holders = new ArrayList<>();
            if (body.data.topics != null && !body.data.topics.isEmpty()) {
                holders.add(body.data);
            }
            return holders;
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<MainTopicFragmentNew.TopicHolder> holders) {
        // Without the list or an activity the fragment's views can't be touched, so the result is
        // dropped.
        if (fragment.topicList == null || fragment.getActivity() == null) {
            return;
        }
        // Both spinners stop on every outcome, before the result is looked at.
        fragment.swipeRefresh.setRefreshing(false);
        fragment.blankView.stopRefresh();
        if (holders == null) {
            // A failed load keeps what is shown; with nothing shown, the blank view tells it.
            if (fragment.topicAdapter.getItemCount() == 0) {
                showBlank(fragment.getString(R.string.topic_tab_load_failed));
            }
            return;
        }
        for (MainTopicFragmentNew.TopicHolder holder : holders) {
            holder.title = fragment.getString(R.string.topic_tab_title);
        }
        // A full page means there may be more: with pageSize 20, 20 topics set hasMore true, 15
        // set it false, and an empty list sets it false.
        fragment.hasMore = !holders.isEmpty() && holders.get(holders.size() - 1).topics.size() >= pageSize;
        fragment.topicAdapter.setHolders(holders, fragment.hasMore);
        fragment.topicAdapter.setActions(new Runnable() {
            @Override
            public void run() {
                // The next page starts at the number of topics already shown, e.g. offset 20 after
                // a first page of 20.
                fragment.loadTopicPage(String.valueOf(fragment.topicAdapter.getTopicCount()), fragment.pageSize);
            }
        }, new Runnable() {
            @Override
            public void run() {
                fragment.loadTopics();
            }
        });
        if (holders.isEmpty()) {
            showBlank(fragment.getString(R.string.topic_tab_empty));
        } else {
            fragment.blankView.setVisibility(View.GONE);
            fragment.swipeRefresh.setVisibility(View.VISIBLE);
        }
    }

    private void showBlank(String text) {
        fragment.swipeRefresh.setVisibility(View.GONE);
        fragment.blankView.setVisibility(View.VISIBLE);
        fragment.blankView.setInfo(text);
    }
}
