package cn.galvivo.bean.share;

import java.util.ArrayList;
import java.util.List;

/**
 * The help of a share page: items, each a title and the page telling more.
 */
public class ShareData {

    public static class Item {
        public final String title;
        public final String url;

        public Item(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }

    private final List<Item> items = new ArrayList<>();

    public List<Item> getItems() {
        return items;
    }
}
