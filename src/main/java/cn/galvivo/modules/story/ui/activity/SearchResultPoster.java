/*
 * UI-thread step that applies one page of search results to the activity behind the request,
 * either showing the images in the grid or showing the blank view.
 */
package cn.galvivo.modules.story.ui.activity;

import android.view.View;

import cn.galvivo.util.ValidationUtils;

public class SearchResultPoster implements Runnable {

    private final SearchRequestTask requestTask;
    private final BaiduSearchPicActivity.ImageSearchBean bean;

    public SearchResultPoster(SearchRequestTask requestTask, BaiduSearchPicActivity.ImageSearchBean bean) {
        this.requestTask = requestTask;
        this.bean = bean;
    }

    @Override
    public void run() {
        // Page 1 replaces the accumulated images and later pages append; the whole list then goes
        // to the grid adapter.
        if (ValidationUtils.isCollectionNotEmpty(bean.data)) {
            if (requestTask.page == 1) {
                requestTask.activity.imageList.clear();
            }
            requestTask.activity.blankView.setVisibility(View.GONE);
            requestTask.activity.imageList.addAll(bean.data);
            requestTask.activity.resultView.getItemAdapter().setItems(requestTask.activity.imageList);
        } else {
            // An empty page 1 shows the blank view with a no-content message. For every empty
            // page, load-more is finished on the grid.
            if (requestTask.page == 1) {
                requestTask.activity.blankView.setVisibility(View.VISIBLE);
                requestTask.activity.blankView.setBlankText("暂无内容", true);
            }
            requestTask.activity.resultView.finishLoadMore();
        }
    }
}
