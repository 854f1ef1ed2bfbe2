/*
 * Lists scenarios that refer to a template and its transition by path strings rather than by
 * template items.
 */
package cn.galvivo.modules.short_film.bean;

import java.util.List;

public class OldTemplateInfo {

    public List<OldScenarios> scenarios;

    public static class OldScenarios {
        public String type;
        public String path;
        public String transition_path;
    }
}
