package app.richtext;

import com.google.gson.Gson;

import java.util.ArrayList;

import cn.galvivo.modules.short_film.bean.ShortFilmJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalDataJSONBean;
import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;

/**
 * Copies a short film's scenarios for an editor that works on its own copy until it hands the
 * scenarios back (ShortFilmJSONManager.updateScenarioList); leaving without that keeps the film
 * as it was. Each scenario and its data (the texts the editor changes) are new objects; the
 * templates and render configs they point at are shared.
 */
public class ShortFilmJsonConverter {

    private static final Gson GSON = new Gson();

    public static ShortFilmJSONBean convert(ShortFilmJSONBean bean) {
        ShortFilmJSONBean copy = new ShortFilmJSONBean();
        copy.scenarios = new ArrayList<>();
        if (bean.scenarios != null) {
            for (LocalScenariosJSONBean scenario : bean.scenarios) {
                copy.scenarios.add(copyScenario(scenario));
            }
        }
        return copy;
    }

    private static LocalScenariosJSONBean copyScenario(LocalScenariosJSONBean src) {
        LocalScenariosJSONBean dst = new LocalScenariosJSONBean();
        dst.type = src.type;
        dst.duration = src.duration;
        dst.vista_path = src.vista_path;
        dst.data = src.data == null ? null : GSON.fromJson(GSON.toJson(src.data), LocalDataJSONBean.class);
        dst.text_special_effect_index = src.text_special_effect_index;
        dst.text_font_index = src.text_font_index;
        dst.text_color_index = src.text_color_index;
        dst.specialEffect = src.specialEffect;
        dst.filter = src.filter;
        dst.transition = src.transition;
        dst.templateConf = src.templateConf;
        dst.templateTransition = src.templateTransition;
        dst.json_conf = src.json_conf;
        dst.json_transition = src.json_transition;
        return dst;
    }
}
