package cn.galvivo.modules.main.model.bean;

import java.util.List;

/**
 * The items a feed page (MainHot3SubFragment) is opened with, carried as JSON in its "param"
 * argument.
 */
public class MainHot3SubParamBean {
    private List<MainHot3Bean.ItemsBean> itemsData;

    public List<MainHot3Bean.ItemsBean> getItemsData() {
        return itemsData;
    }

    public void setItemsData(List<MainHot3Bean.ItemsBean> itemsData) {
        this.itemsData = itemsData;
    }

    // The load the items came from (MainHot3Fragment)
    private boolean isFirst;
    private boolean isRefresh;
    private boolean isLoadMore;
    private String type;
    private int page;

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    public void setLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
