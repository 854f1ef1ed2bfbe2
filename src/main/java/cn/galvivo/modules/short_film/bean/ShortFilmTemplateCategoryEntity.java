/*
 * Maps between category indexes and a flat position across all templates laid end to end in
 * category order, and builds title items in which only the first is marked selected.
 */
package cn.galvivo.modules.short_film.bean;

import cn.galvivo.modules.album_new.ui.adapter.TemplateCategoryTitleAdapter;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ShortFilmTemplateCategoryEntity {

    @SerializedName("category_list")
    public List<ShortFilmTemplateCategoryBean> categoryList;

    public List<TemplateCategoryTitleAdapter.CategoryTitleItem> getCategroyTitleList() {
        List<TemplateCategoryTitleAdapter.CategoryTitleItem> list = new ArrayList<>();
        if (categoryList != null && categoryList.size() > 0) {
            for (int i = 0, count = categoryList.size(); i < count; i++) {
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
     * Returns the index of the first category whose running template total exceeds curPosition,
     * skipping null lists: sizes 3 and 2 with position 4 give totals 3 then 5, so index 1. Past
     * the end, the total count is returned.
     */
    public int getCurrentCategoryIndex(int curPosition) {
        int count = 0;
        if (categoryList != null && categoryList.size() > 0) {
            for (ShortFilmTemplateCategoryBean tags : categoryList) {
                if (tags.templateList != null) {
                    count = count + tags.templateList.size();
                    if (curPosition < count) {
                        return categoryList.indexOf(tags);
                    }
                }
            }
        }
        return count;

    }

    /**
     * Counts the templates in earlier categories, adds one if the target has any, then subtracts
     * one: sizes 3 and 2 with index 1 give 3+1-1=3, its first template. A zero count returns 0.
     */
    public int getCurrentPositionByCategoryIndex(int curCategoryIndex) {
        int count = 0;
        if (categoryList != null && categoryList.size() > 0) {
            for (int i = 0, size = categoryList.size(); i < size; i++) {
                if (curCategoryIndex > i && categoryList.get(i).templateList != null) {
                    count = count + categoryList.get(i).templateList.size();
                }
                if (curCategoryIndex == i && categoryList.get(i).templateList != null && categoryList.get(i).templateList.size() > 0) {
                    count++;
                }
            }
        }
        return count > 0 ? count - 1 : 0;

    }

}
