/*
 * Abstract base for a render scenario, holding font data, text colour and transition template
 * items and a type string.
 */
package cn.galvivo.modules.short_film.bean.cloud;

import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;
import cn.galvivo.modules.short_film.bean.TextFontBean;

public abstract class CloudScenariosInfo {
    public TextFontBean font_data;
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean text_color_data;
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean transition_data;
    /**
     * Each scenario subclass sets this in its constructor to "ae", "header", "photo" or "tail".
     */
    public String type;
}
