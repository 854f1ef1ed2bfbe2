package cn.galvivo.modules.short_film.bean;

import java.util.List;

/**
 * The custom (made-to-order) film templates the server offers (ApiService.getCustomList): each
 * template's id, name and cover.
 */
public class CustomListInfo {

    private List<TemplateListBean> template_list;

    public List<TemplateListBean> getTemplate_list() {
        return template_list;
    }

    public static class TemplateListBean {
        private String template_id;
        private String name;
        private String logo_url;

        public String getTemplate_id() {
            return template_id;
        }

        public String getName() {
            return name;
        }

        public String getLogo_url() {
            return logo_url;
        }
    }
}
