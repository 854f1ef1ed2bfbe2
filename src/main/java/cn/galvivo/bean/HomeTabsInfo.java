package cn.galvivo.bean;

import java.util.ArrayList;

/**
 * The home screen's top tabs as the server sends them (stored as JSON by Settings.updateHomeTabs).
 */
public class HomeTabsInfo {
    public ArrayList<HomeTabsItem> tabs;

    /** Same tabs in the same order (the home tab rebuilds its pager when the stored tabs change). */
    @Override
    public boolean equals(Object o) {
        return o instanceof HomeTabsInfo && java.util.Objects.equals(tabs, ((HomeTabsInfo) o).tabs);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(tabs);
    }

    public static class HomeTabsItem {
        public String title;
        public String name;
        public String kind;
        public int style;
        public String web_url;

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof HomeTabsItem)) {
                return false;
            }
            HomeTabsItem other = (HomeTabsItem) o;
            return style == other.style && java.util.Objects.equals(title, other.title) && java.util.Objects.equals(name, other.name)
                    && java.util.Objects.equals(kind, other.kind) && java.util.Objects.equals(web_url, other.web_url);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(title, name, kind, style, web_url);
        }
    }
}
