/*
 * Holds a list of AddItemsBean entries, each pairing a logo URL with a type string; the outer
 * class only wraps that list through a getter and setter.
 */
package cn.galvivo.modules.short_film.bean;

import java.util.List;

public class AddItemsInfo {


    private List<AddItemsBean> add_items;

    public List<AddItemsBean> getAdd_items() {
        return add_items;
    }

    public void setAdd_items(List<AddItemsBean> add_items) {
        this.add_items = add_items;
    }

    /**
     * One entry; both fields are plain strings with no defaults, so either may be null until set.
     */
    public static class AddItemsBean {
        private String logo_url;
        private String type;

        public String getLogo_url() {
            return logo_url;
        }

        public void setLogo_url(String logo_url) {
            this.logo_url = logo_url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
