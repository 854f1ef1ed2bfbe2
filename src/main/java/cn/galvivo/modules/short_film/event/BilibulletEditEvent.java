/*
 * Message event carrying a LocalScenariosJSONBean beside the message. That field is public, is
 * also reached through the setter and getter, and is null until set. The setMsg and getMsg
 * overrides only delegate to the superclass.
 */
package cn.galvivo.modules.short_film.event;

import cn.galvivo.modules.short_film.bean.local.LocalScenariosJSONBean;
import cn.galvivo.utils.event.EventBusMessage;

public class BilibulletEditEvent extends EventBusMessage {

    public BilibulletEditEvent(String msg) {
        super(msg);
    }

    public LocalScenariosJSONBean scenariosJSONBean;

    @Override
    public void setMsg(String msg) {
        super.setMsg(msg);
    }

    @Override
    public String getMsg() {
        return super.getMsg();
    }

    public void setScenariosJSONBean(LocalScenariosJSONBean scenariosJSONBean) {
        this.scenariosJSONBean = scenariosJSONBean;
    }

    public LocalScenariosJSONBean getScenariosJSONBean() {
        return scenariosJSONBean;
    }
}
