/*
 * Holds categories, each with optional sub-categories and a collapsing flag that size() reads to
 * count the rows the entry takes.
 */
package cn.galvivo.modules.group.model.bean;

import java.util.List;

public class GroupCatResponse {
    public List<GroupCatBean> cat_list;

    public static class GroupCatBean {
        public String id;
        public String name;
        public String icon_url;
        public List<GroupSubCatBean> sub_list;
        public boolean collapsing = true;
        public boolean expand;

        /**
         * Rows are 1 while collapsing is true; otherwise sub_list.size() + 1, so 3 subs give 4,
         * and a null or empty sub_list gives 1.
         */
        public int size() {
            if (collapsing) {
                return 1;
            } else {
                if (sub_list != null && sub_list.size() != 0) {
                    return sub_list.size() + 1;
                }
                return 1;
            }
        }
    }

    public static class GroupSubCatBean {
        public String id;
        public String name;
    }
}
