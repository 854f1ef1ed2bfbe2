/*
 * Listener for paged hot-item loads: start and end calls bracket a load, and each page arrives
 * with its page count and a HonorPieceCallback.
 */
package feed.callback;

import cn.galvivo.modules.main.model.bean.MainHot3Bean;

import java.util.List;

public interface MainHotItemsCallback {
    void onLoadStart();
    void onLoadEnd();
    void onItemsLoaded(int page, List<MainHot3Bean.ItemsBean> items, int pageCount, HonorPieceCallback honorCallback);
}
