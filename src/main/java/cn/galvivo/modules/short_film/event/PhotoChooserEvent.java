/*
 * Message event carrying a list of MediaInfo in a public field that is null until assigned; its
 * setMsg and getMsg overrides only delegate to the superclass.
 */
package cn.galvivo.modules.short_film.event;

import cn.galvivo.modules.album_new.model.bean.MediaInfo;
import cn.galvivo.utils.event.EventBusMessage;

import java.util.List;

public class PhotoChooserEvent extends EventBusMessage {

    public List<MediaInfo> list;

    public PhotoChooserEvent(String msg) {
        super(msg);
    }

    @Override
    public void setMsg(String msg) {
        super.setMsg(msg);
    }

    @Override
    public String getMsg() {
        return super.getMsg();
    }
}
