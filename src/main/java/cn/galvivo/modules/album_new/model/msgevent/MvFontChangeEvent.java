/*
 * Event announcing a font choice together with its position in a list. The typed constructor
 * passes an empty message. The string constructor leaves the font null and the position 0, so
 * receivers must handle a null getFont.
 */
package cn.galvivo.modules.album_new.model.msgevent;

import cn.galvivo.bean.eventbus.NewMessageEvent;
import cn.galvivo.modules.short_film.bean.TextFontBean;

public class MvFontChangeEvent extends NewMessageEvent {

    private TextFontBean.Font font;
    private int position;

    public MvFontChangeEvent(String msg) {
        super(msg);
    }

    public MvFontChangeEvent(TextFontBean.Font font, int position) {
        super("");
        this.font = font;
        this.position = position;
    }

    public TextFontBean.Font getFont() {
        return font;
    }

    public int getPosition() {
        return position;
    }
}
