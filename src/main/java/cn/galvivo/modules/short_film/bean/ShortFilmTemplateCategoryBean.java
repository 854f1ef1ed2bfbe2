/*
 * A template category with name, rank, id and its templates; Gson maps category_id and table_list
 * onto the camelCase fields, and Template adds MP4 preview data to the base template item.
 */
package cn.galvivo.modules.short_film.bean;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ShortFilmTemplateCategoryBean implements Serializable {

    public String name;

    public int rank;

    @SerializedName("category_id")
    public int categoryId;

    @SerializedName("table_list")
    public List<Template> templateList;

    public static class Template extends ShortFilmTemplateListBean.ShortFilmTemplateItemBean {

        @SerializedName("mp4_url")
        public String mp4Url;
        public int mp4_height;
        public String mp4_logo_url;
        public int mp4_width;
        @SerializedName("template_desc")
        public String templateDesc;

    }
}
