package cn.galvivo.modules.main.model.bean;

/**
 * The hot page's work categories (ApiService.getHotVideoCategories).
 */
public class VideoHotCateGory {

    public static class CateGory {
        public int category_id;
        public String category_title;
        public String tab_type;
        public boolean select;
    }

    /** 200 when the categories came. */
    public int state;
    public java.util.List<CateGory> data;
}
