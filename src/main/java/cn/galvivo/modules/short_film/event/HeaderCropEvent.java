/*
 * Message event carrying a CloudBgVideo in a public field that stays null until assigned.
 */
package cn.galvivo.modules.short_film.event;

import cn.galvivo.modules.short_film.bean.cloud.CloudBgVideo;
import cn.galvivo.utils.event.EventBusMessage;

public class HeaderCropEvent extends EventBusMessage {

    public CloudBgVideo bgVideo;

    public HeaderCropEvent(String msg) {
        super(msg);
    }
}
