/*
 * Local description of one shot: its type, a duration kept as a String, a vista_path and the shot
 * data. It also holds the user's picks for text effect, font, colour, special effect, filter and
 * transition, plus template conf and transition beans with their raw JsonValue forms. toString
 * delegates to JsonUtils.toJson2.
 */
package cn.galvivo.modules.short_film.bean.local;

import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.cloud.CloudConfInfo;
import cn.galvivo.modules.short_film.bean.cloud.CloudTransitionInfo;
import cn.galvivo.renderer.library.json.JsonValue;

import app.util2.JsonUtils;

public class LocalScenariosJSONBean {

    public String type;
    public String duration;

    public String vista_path;

    public LocalDataJSONBean data;

    public int text_special_effect_index = 0;
    public int text_font_index = 0;
    /**
     * Starts at -1, while the effect and font indices start at 0.
     */
    public int text_color_index = -1;

    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean specialEffect;
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean filter;
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean transition;
    public CloudConfInfo templateConf;
    public CloudTransitionInfo templateTransition;
    public JsonValue json_conf;
    public JsonValue json_transition;

    @Override
    public String toString() {
        return JsonUtils.toJson2(this);
    }

}
