/*
 * Event carrying the short-film template item chosen as the MV style. Unlike most events here, it
 * is a plain object rather than a NewMessageEvent.
 */
package cn.galvivo.modules.album_new.model.msgevent;

import cn.galvivo.modules.short_film.bean.ShortFilmTemplateListBean;

public class MVFontStyleEvent {
    public ShortFilmTemplateListBean.ShortFilmTemplateItemBean mvStyle;

    public MVFontStyleEvent(ShortFilmTemplateListBean.ShortFilmTemplateItemBean mvStyle) {
        this.mvStyle = mvStyle;
    }
}
