/*
 * Maps between the categories and the one flat template list, in which each category's templates
 * follow the previous ones in category order. It gives the titles for the title row, the category
 * a flat position falls in, and the flat position where a category's templates start. A category
 * with a null template list adds nothing to the flat list.
 */
package cn.galvivo.bean;

import cn.galvivo.modules.album_new.ui.adapter.TemplateCategoryTitleAdapter;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The album template categories (GET template categories); templates from every category form one
 * flat list in category order.
 */
public class TemplateCategoryEntity {

    @SerializedName("category_list")
    public List<TemplateCategoryBean> categoryList;

    public List<TemplateCategoryTitleAdapter.CategoryTitleItem> getCategroyTitleList() {
        List<TemplateCategoryTitleAdapter.CategoryTitleItem> list = new ArrayList<>();
        // A null or empty category list gives an empty list; otherwise the first title is made
        // with true and each later one with false.
        if (categoryList != null && categoryList.size() > 0) {
            for (int i = 0, len = categoryList.size(); i < len; i++) {
                if (i == 0) {
                    list.add(new TemplateCategoryTitleAdapter.CategoryTitleItem(categoryList.get(i).name, true));
                } else {
                    list.add(new TemplateCategoryTitleAdapter.CategoryTitleItem(categoryList.get(i).name, false));
                }
            }
        }
        return list;
    }

    /**
     * 根据position判定所在的category索引
     */
    public int getCurrentCategoryIndex(int position) {
        int previousSize = 0;
        // Adds each category's template count to a running total and returns the first category
        // whose total passes the position. With sizes 3, 2, 4, position 4 gives totals 3 then 5,
        // so index 1.
        if (categoryList != null && categoryList.size() > 0) {
            for (TemplateCategoryBean categoryBean : categoryList) {
                List<TemplateCategoryBean.Template> templates = categoryBean.templateList;
                if (templates != null) {
                    previousSize += templates.size();
                    if (position < previousSize) {
                        return categoryList.indexOf(categoryBean);
                    }
                }
            }
        }
        return previousSize;
    }

    public int getCurrentPositionByCategoryIndex(int index) {
        int size = 0;
        // Sums the templates of the categories before the index, adds one if the chosen category
        // has any, then subtracts one. Sizes 3, 2, 4 and index 2 give 3+2+1-1 = 5, the first
        // template of that category.
        if (categoryList != null && categoryList.size() > 0) {
            for (int i = 0, len = categoryList.size(); i < len; i++) {
                if (index > i) {
                    if (categoryList.get(i).templateList != null) {
                        size += categoryList.get(i).templateList.size();
                    }
                }

                if (index == i) {
                    if (categoryList.get(i).templateList != null && categoryList.get(i).templateList.size() > 0) {
                        size += 1;
                    }
                }
            }
        }
        return size > 0 ? size - 1 : 0;
    }
}
