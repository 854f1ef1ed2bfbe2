package cn.galvivo.bean;

import java.io.Serializable;
import java.util.List;

import cn.galvivo.ormlite.model.Material;

/**
 * A page of the slide material library (the material_v2/material_v3 lists; not wrapped in
 * BaseResponse): the materials and, on a first page, the categories shown above them.
 */
public class MaterialBeanResponse {
    public List<MaterialCat> cats;
    public List<Material> material_list;

    /** A category; handed to MaterialCatActivity as a Serializable extra. */
    public static class MaterialCat implements Serializable {
        public String cat_id;
        public String cat_name;
        public String cat_icon_url;
        /** The category lists the user's own material history (from the local database). */
        public boolean is_history;
    }
}
