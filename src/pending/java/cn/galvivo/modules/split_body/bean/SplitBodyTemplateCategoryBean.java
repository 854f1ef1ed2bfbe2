package cn.galvivo.modules.split_body.bean;

import java.io.Serializable;
import java.util.List;

import rg.c_2;

public class SplitBodyTemplateCategoryBean implements Serializable {
    @c_2("category_id")
    public int categoryId;     //类别ID
    public String name;            //类别名称
    public int rank;

    @c_2("table_list")
    public List<Template> templateList;

    /**
     * A template card is a background bean plus a preview video and its description.
     */
    public static class Template extends SplitBodyBackgroundBean {

        @c_2("mp4_url")
        public String mp4Url;
        @c_2("template_desc")
        public String templateDesc;

        public String mp4_logo_url;
        public int mp4_width;
        public int mp4_height;
    }
}
