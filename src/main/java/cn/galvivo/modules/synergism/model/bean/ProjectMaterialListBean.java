package cn.galvivo.modules.synergism.model.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import cn.galvivo.modules.short_film.bean.synergism.MaterialSquareInfo;

/**
 * A page of a cooperation project's materials (/workroom/material/synergy_project/material_list,
 * read by MaterialProjectListActivity): the materials and the routes of the ways to make a work
 * from them, by kind ("video", "studio").
 */
public class ProjectMaterialListBean implements Serializable {
    public List<MaterialSquareInfo.MaterialItem> list;
    public List<RouteBean> route_list;

    public static class RouteBean implements Serializable {
        public String kind;
        public Map<?, ?> route;
    }
}
