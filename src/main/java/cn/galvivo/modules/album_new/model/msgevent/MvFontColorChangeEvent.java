/*
 * Event announcing a text colour choice together with its position in a list. The typed
 * constructor passes an empty message. The string constructor leaves the colour null and the
 * position 0, so receivers must handle a null getColorBean.
 */
package cn.galvivo.modules.album_new.model.msgevent;

import cn.galvivo.bean.eventbus.NewMessageEvent;
import cn.galvivo.modules.short_film.bean.TextColorBean;

public class MvFontColorChangeEvent extends NewMessageEvent {

    private TextColorBean.Color mColor;
    private int position;

    public MvFontColorChangeEvent(String msg) {
        super(msg);
    }


    public MvFontColorChangeEvent(TextColorBean.Color mColor, int position) {
        super("");
        this.mColor = mColor;
        this.position = position;
    }

    public TextColorBean.Color getColorBean() {
        return mColor;
    }

    public int getPosition() {
        return position;
    }
}
