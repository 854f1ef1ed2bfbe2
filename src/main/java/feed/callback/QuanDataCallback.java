/*
 * Listener for paged QuanDataV5 loads, bracketed by start and end calls, with each page delivered
 * with its page count and a HonorPieceCallback.
 */
package feed.callback;

import cn.galvivo.bean.QuanDataV5;

import java.util.List;

public interface QuanDataCallback {
    void onLoadStart();
    void onLoadEnd();
    void onDataLoaded(int page, List<QuanDataV5> items, int pageCount, HonorPieceCallback honorCallback);
}
