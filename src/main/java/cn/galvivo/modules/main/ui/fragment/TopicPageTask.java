/*
 * Fetches one page of topics starting at the given offset and appends it through the adapter. The
 * fragment's loadingMore and hasMore flags, shared with TopicListTask, allow one page request at a
 * time and stop paging after a short page.
 */
package cn.galvivo.modules.main.ui.fragment;

import android.os.AsyncTask;

import java.util.List;

import api.ApiClient;
import cn.galvivo.bean.NewTopicData;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.util.LogUtil;
import retrofit2.Response;

/**
 * Loads one more page of the topic tab (MainTopicFragmentNew.loadTopicPage): pageTag is where the
 * page starts (the topics already shown), pageSize how many to ask for; the topics are added to the
 * last section.
 */
class TopicPageTask extends AsyncTask<String, Void, List<NewTopicData>> {
    private final MainTopicFragmentNew fragment;
    private final String pageTag;
    private final int pageSize;

    TopicPageTask(MainTopicFragmentNew fragment, String pageTag, int pageSize) {
        this.fragment = fragment;
        this.pageTag = pageTag;
        this.pageSize = pageSize;
    }

    @Override
    protected void onPreExecute() {
        // Cancelled here, the task never reaches onPostExecute (AsyncTask calls onCancelled
        // instead), so the flags stay as they were.
        if (fragment.loadingMore || !fragment.hasMore) {
            cancel(false);
            return;
        }
        fragment.loadingMore = true;
    }

    @Override
    protected List<NewTopicData> doInBackground(String... params) {
        try {
            Response<BaseResponse<MainTopicFragmentNew.TopicHolder>> response = ApiClient.getInstance().getApiService()
                    .getTopicTabList("all", Integer.parseInt(pageTag), pageSize).execute();
            BaseResponse<MainTopicFragmentNew.TopicHolder> body = response.body();
            if (body == null || body.state != 200 || body.data == null) {
                return null;
            }
            return body.data.topics;
        } catch (Exception e) {
            LogUtil.e(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<NewTopicData> topics) {
        // Cleared before the checks so a failed page can be asked for again; hasMore stays
        // unchanged on failure.
        fragment.loadingMore = false;
        if (topics == null || fragment.topicAdapter == null) {
            return;
        }
        // With pageSize 20, a page of 12 sets hasMore false, and later requests cancel themselves.
        fragment.hasMore = topics.size() >= pageSize;
        fragment.topicAdapter.addTopics(topics, fragment.hasMore);
    }
}
