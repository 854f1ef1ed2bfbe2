package cn.galvivo.modules.main.ui.views;

import java.io.Serializable;
import java.util.Map;

/**
 * Minimal copy (net, for ServerHandler.parseUserConfig): only the grid/list item the user config
 * holds. The first-commit view waits in src/pending and replaces this copy when it comes in.
 */
public class MineHeaderView {

    public static class MineItem implements Serializable {
        public static class ItemDetail implements Serializable {
            public String content;
            public String color;
        }

        public String icon_url;
        public String name;
        public String desc;
        public boolean local;
        public ItemDetail detail;
        public int grid_item_notice;
        public boolean need_login;
        public Map<?, ?> route;
        public String info;
        public int index;
        public String new_count;

        public String guide_page_name;
        public String guide_image_url;
        public int show_guide;
    }
}
