package cn.galvivo.bean;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

import cn.galvivo.modules.album_new.model.bean.TemplateListBody;

/**
 * One album template category (GET template categories).
 */
public class TemplateCategoryBean implements Serializable {

    @SerializedName("category_id")
    public int categoryId;
    public String name;
    public int rank;

    /**
     * The JSON key is table_list.
     */
    @SerializedName("table_list")
    public List<Template> templateList;

    /**
     * A template item with its preview video, cover and description.
     */
    public static class Template extends TemplateListBody.TemplateItem {

        @SerializedName("mp4_url")
        public String mp4Url;
        @SerializedName("template_desc")
        public String templateDesc;

        public String mp4_logo_url;
        public int mp4_width;
        public int mp4_height;
    }
}
