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
}
