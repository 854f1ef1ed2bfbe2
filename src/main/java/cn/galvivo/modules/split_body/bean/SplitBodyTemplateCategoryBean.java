/*
 * Gson model of a template category: id, name, rank and its templates from table_list. Template
 * adds a preview video URL, a description, a poster URL and the video size to the background
 * template fields.
 */
package cn.galvivo.modules.split_body.bean;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class SplitBodyTemplateCategoryBean implements Serializable {
    @SerializedName("category_id")
    public int categoryId;     //类别ID
    public String name;            //类别名称
    public int rank;

    @SerializedName("table_list")
    public List<Template> templateList;

    public static class Template extends SplitBodyBackgroundBean {

        @SerializedName("mp4_url")
        public String mp4Url;
        @SerializedName("template_desc")
        public String templateDesc;

        public String mp4_logo_url;
        public int mp4_width;
        public int mp4_height;
    }
}
