/*
 * Lists scenarios, each with a type and full template and transition-template items.
 */
package cn.galvivo.modules.short_film.bean;

import java.util.List;

public class NewTemplateInfo {

    public List<NewScenarios> scenarios;

    /**
     * Not static, so each instance needs an enclosing NewTemplateInfo.
     */
    public class NewScenarios {
        public String type;
        public ShortFilmTemplateListBean.ShortFilmTemplateItemBean template;
        public ShortFilmTemplateListBean.ShortFilmTemplateItemBean transition_template;
    }
}
