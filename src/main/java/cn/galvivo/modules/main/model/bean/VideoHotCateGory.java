package cn.galvivo.modules.main.model.bean;

/**
 * The hot page's work categories (ApiService.getHotVideoCategories). No file holds this class:
 * written from its readers (VideoHotCateGoryAdapter, EventVideoHotTag's category: id, title, the
 * home tab type it belongs to, and whether the chip is selected).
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
