package cn.galvivo.bean;

import java.util.ArrayList;

/**
 * The home screen's top tabs as the server sends them (stored as JSON by Settings.updateHomeTabs).
 */
public class HomeTabsInfo {
    public ArrayList<HomeTabsItem> tabs;

    public static class HomeTabsItem {
        public String title;
        public String name;
        public String kind;
        public int style;
        public String web_url;
    }
}
