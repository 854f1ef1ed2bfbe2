/*
 * Worker-thread job that fetches one page of image search results for a query, parses the JSON
 * body into ImageSearchBean, and posts a SearchResultPoster to the UI thread with it. The activity
 * and page fields are package-visible so the poster can read them.
 */
package cn.galvivo.modules.story.ui.activity;

import cn.galvivo.application.MyApplication;
import cn.galvivo.util.HttpClientHelper;

import json.JsonUtil;

public class SearchRequestTask implements Runnable {

    final BaiduSearchPicActivity activity;
    final int page;
    private final String query;

    public SearchRequestTask(BaiduSearchPicActivity activity, int page, String query) {

        this.activity = activity;
        this.page = page;
        this.query = query;
    }

    @Override
    public void run() {
        // The page goes into pn and the query into both word and queryWord exactly as given; rn
        // asks for 200 results.
        String searchUrl = "https://image.baidu.com/search/acjson?nc=1&cl=2&is=&ipn=rj&height=&tab=&ic=0&st=-1&ie=utf-8&ct=201326592&lm=-1&qc=&tn=resultjson_com&width=&istype=2&rn=200&pn=" + page + "&fp=result&fr=&adpicid=&1488942260214=&word=" + query + "&oe=utf-8&queryWord=" + query + "&face=0&s=&z=&gsm=1e";
        String body = HttpClientHelper.getInstance().httpGet(searchUrl, null, null);
        // A null body or failed parse ends the task with no UI update.
        if (body != null) {
            BaiduSearchPicActivity.ImageSearchBean bean = JsonUtil.fromJson(body, BaiduSearchPicActivity.ImageSearchBean.class);
            if (bean != null) {
                MyApplication.getUiHandler().post(new SearchResultPoster(this, bean));
            }
        }
    }
}
