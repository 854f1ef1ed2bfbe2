/*
 * Listener for paged user video data that adds refresh start and end calls and an empty-result
 * signal to the load bracket and the page delivery with its HonorPieceCallback.
 */
package feed.callback;

import cn.galvivo.bean.UserVideoData;

import java.util.List;

public interface UserVideoCallback {
    void onLoadStart();
    void onLoadEnd();
    void onRefreshStart();
    void onRefreshEnd();
    void onEmpty();
    void onDataLoaded(int page, List<UserVideoData> items, int pageCount, HonorPieceCallback honorCallback);
}
