package cn.galvivo.modules.main.model.bean;

/**
 * One tab of the recommend page's strip (MainHot4Fragment): the tab the server sent and whether the
 * strip shows the tabs as images (MainHot3Bean.is_show_img_tab 1) or as text.
 */
public class MainHot3FragTitleBean {
    private MainHot3Bean.TabsBean tabs;
    private boolean showImage;
    /** Whether the strip shows this tab as the selected one. */
    private boolean selected;

    public MainHot3Bean.TabsBean getTabs() {
        return tabs;
    }

    public void setTabs(MainHot3Bean.TabsBean tabs) {
        this.tabs = tabs;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
